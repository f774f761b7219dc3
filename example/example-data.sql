-- The example's data: organisation 1000 whose root user is demo (password demo123), app fw-app,
-- WeChat openId wx-demo, a system role with one permission covering /me. Load: mariadb fw < example/example-data.sql
REPLACE INTO `user` (id, nickname, password, is_document, disabled, deleted) VALUES (1000, 'Demo', '62cc2d8b4bf2d8728120d052163a77df', 0, 0, 0);
REPLACE INTO login_account (id, user_id, account_type, login_account, disabled, deleted) VALUES (1000, 1000, 3, 'demo', 0, 0), (1001, 1000, 5, 'wx-demo', 0, 0);
REPLACE INTO organization (id, root_user_id) VALUES (1000, 1000);
REPLACE INTO org_user (id, org_id, user_id, dept_id) VALUES (1000, 1000, 1000, NULL);
REPLACE INTO app (id, app_code, app_name) VALUES (1000, 'fw-app', 'Example app');
REPLACE INTO role (id, role_name, role_type, owner_org_id) VALUES (1000, 'Example user', 1, NULL);
REPLACE INTO permission (id, app_id, permiss_code, permiss_name, permiss_type) VALUES (1000, 1000, 'example:me', 'Read me', 1);
REPLACE INTO resource (id, resource_name, resource_type, define_type, app_id, path) VALUES (1000, 'Me', 2, 1, 1000, '/me');
REPLACE INTO permission_resource (id, permiss_id, resource_id) VALUES (1000, 1000, 1000);
REPLACE INTO authorize (id, role_id, permiss_id) VALUES (1000, 1000, 1000);
REPLACE INTO user_role (id, user_id, role_id) VALUES (1000, 1000, 1000);
