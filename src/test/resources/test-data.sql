-- fixtures of the tests: organisation 31 (root user 1, departments 10 > 11 > 12 and 20), organisation 32 (root user 5)
DELETE FROM login_account; DELETE FROM `user`; DELETE FROM organization; DELETE FROM department; DELETE FROM org_user;
DELETE FROM app; DELETE FROM permission; DELETE FROM resource; DELETE FROM resource_ext_menu; DELETE FROM permission_resource;
DELETE FROM role; DELETE FROM authorize; DELETE FROM authorize_history; DELETE FROM user_role; DELETE FROM user_role_history;

-- password of every user: secret
INSERT INTO `user` (id, nickname, password, is_document, disabled, deleted) VALUES
  (1, 'Admin', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0),
  (2, 'Alice', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0),
  (3, 'Bob', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0),
  (4, 'Carol', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0),
  (5, 'Dave', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0),
  (6, 'Profile', '5ebe2294ecd0e0f08eab7690d2a6ee69', 1, 0, 0),
  (7, 'Forbidden', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 1, 0),
  (8, 'Deleted', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 1),
  (9, 'NotEnabled', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, NULL, NULL),
  (10, 'Weixin', NULL, 0, 0, 0),
  (11, 'NoApp', '5ebe2294ecd0e0f08eab7690d2a6ee69', 0, 0, 0);
INSERT INTO login_account (user_id, account_type, login_account, disabled, deleted) VALUES
  (1, 3, 'admin', 0, 0), (2, 3, 'alice', 0, 0), (3, 3, 'bob', 0, 0), (4, 3, 'carol', 0, 0), (5, 3, 'dave', 0, 0),
  (6, 3, 'profile', 0, 0), (7, 3, 'forbidden', 0, 0), (8, 3, 'deleted', 0, 0), (9, 3, 'notenabled', 0, 0),
  (10, 5, 'wx-openid+1', 0, 0), (11, 3, 'noapp', 0, 0);

INSERT INTO organization (id, root_user_id) VALUES (31, 1), (32, 5);
INSERT INTO department (id, org_id, parent_id) VALUES (10, 31, NULL), (11, 31, 10), (12, 31, 11), (20, 31, NULL);
INSERT INTO org_user (org_id, user_id, dept_id) VALUES
  (31, 1, 10), (31, 2, 11), (31, 3, 12), (31, 4, 20), (32, 5, NULL), (31, 6, 11), (31, 7, 11), (31, 8, 11), (31, 9, 11), (31, 10, 11), (31, 11, 20);

INSERT INTO app (id, app_code, app_name) VALUES (1, 'fw-app', 'Framework app'), (2, 'other-app', 'Other app');
INSERT INTO permission (id, app_id, permiss_code, permiss_name, permiss_type, owner_org_id) VALUES
  (1, 1, 'user:view', 'View users', 1, NULL), (2, 1, 'user:edit', 'Edit users', 1, NULL), (3, 1, 'file:upload', 'Upload', 0, NULL),
  (4, 1, 'menu:home', 'Home menu', 2, NULL), (5, 1, 'org1:custom', 'Org one custom', 2, 31), (6, 2, 'other:view', 'Other app', 1, NULL);
-- resource_type 1: menu
INSERT INTO resource (id, parent_id, resource_name, resource_type, define_type, app_id, path, sequence) VALUES
  (1, NULL, 'Users', 2, 1, 1, '/users', 1), (2, NULL, 'Edit user', 2, 1, 1, '/users/*/edit', 2), (3, NULL, 'Files', 2, 1, 1, '/files', 3),
  (4, NULL, 'Home', 1, 1, 1, '/home', 4), (5, NULL, 'Columns', 1, 1, 1, '/columns', 5);
INSERT INTO resource_ext_menu (resource_id, menu_open_type, menu_type) VALUES (4, 1, 'menu'), (5, 1, 'column');
INSERT INTO permission_resource (permiss_id, resource_id) VALUES (1, 1), (1, 2), (2, 2), (3, 3), (4, 4), (4, 5);

-- role_type 1: system, 2: custom
INSERT INTO role (id, role_name, role_type, owner_org_id) VALUES
  (100, 'Administrator', 1, NULL), (101, 'Viewer', 2, 31), (102, 'Org two role', 2, 32), (103, 'Uploader', 1, NULL), (104, 'Other app', 1, NULL);
INSERT INTO authorize (role_id, permiss_id) VALUES (100, 1), (100, 2), (100, 3), (100, 4), (100, 5), (101, 1), (101, 4), (102, 1), (103, 3), (104, 6);
INSERT INTO user_role (user_id, role_id) VALUES
  (1, 100), (2, 101), (3, 101), (4, 101), (5, 103), (6, 101), (7, 101), (8, 101), (9, 101), (10, 101), (11, 104);
