-- com.wl.framework: MariaDB tables (database and user: stubs/services.sh)

-- users and their login accounts; NULL disabled/deleted: not enabled yet
CREATE TABLE IF NOT EXISTS `user` (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  nickname VARCHAR(64),
  password VARCHAR(64),
  is_document TINYINT(1) NOT NULL DEFAULT 0,
  disabled TINYINT(1),
  deleted TINYINT(1),
  last_login_time DATETIME,
  last_logout_time DATETIME,
  update_user BIGINT,
  update_time DATETIME
);

CREATE TABLE IF NOT EXISTS login_account (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  account_type INT NOT NULL,
  login_account VARCHAR(128) NOT NULL UNIQUE,
  disabled TINYINT(1),
  deleted TINYINT(1)
);

-- organisations, their root user, departments and members
CREATE TABLE IF NOT EXISTS organization (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  root_user_id BIGINT
);

CREATE TABLE IF NOT EXISTS department (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  org_id BIGINT NOT NULL,
  parent_id BIGINT
);

CREATE TABLE IF NOT EXISTS org_user (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  org_id BIGINT NOT NULL,
  user_id BIGINT NOT NULL,
  dept_id BIGINT
);

CREATE TABLE IF NOT EXISTS app (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  app_code VARCHAR(64) NOT NULL UNIQUE,
  app_name VARCHAR(128)
);

-- permissions and the resources (URLs, menus) they cover
CREATE TABLE IF NOT EXISTS permission (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  app_id BIGINT,
  permiss_code VARCHAR(128) NOT NULL,
  permiss_name VARCHAR(128),
  permiss_type INT,
  owner_org_id BIGINT,
  creator BIGINT,
  update_user BIGINT,
  deleted TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS resource (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  parent_id BIGINT,
  resource_name VARCHAR(128),
  resource_type INT,
  define_type INT,
  app_id BIGINT,
  path VARCHAR(255),
  sequence INT,
  owner_org_id BIGINT,
  creator BIGINT,
  update_user BIGINT,
  deleted TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS resource_ext_menu (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  resource_id BIGINT NOT NULL,
  menu_open_type INT,
  menu_type VARCHAR(16) NOT NULL DEFAULT 'menu',
  creator BIGINT,
  update_user BIGINT
);

CREATE TABLE IF NOT EXISTS permission_resource (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  permiss_id BIGINT NOT NULL,
  resource_id BIGINT NOT NULL,
  creator BIGINT,
  update_user BIGINT
);

-- roles, their permissions (authorize) and their users (user_role), each with its history
CREATE TABLE IF NOT EXISTS role (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  role_name VARCHAR(128),
  role_type INT NOT NULL,
  owner_org_id BIGINT,
  description VARCHAR(255),
  creator BIGINT,
  create_time DATETIME,
  update_user BIGINT,
  update_time DATETIME,
  deleted TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS authorize (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  role_id BIGINT NOT NULL,
  permiss_id BIGINT NOT NULL,
  authorize_time DATETIME,
  authorizer_id BIGINT,
  update_user BIGINT,
  update_time DATETIME,
  deleted TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS authorize_history (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  authorize_id BIGINT NOT NULL,
  role_id BIGINT NOT NULL,
  permiss_id BIGINT NOT NULL,
  authorize_time DATETIME,
  authorizer_id BIGINT,
  update_user BIGINT,
  update_time DATETIME,
  deleted TINYINT(1) NOT NULL,
  history_time DATETIME NOT NULL
);

CREATE TABLE IF NOT EXISTS user_role (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  user_id BIGINT NOT NULL,
  role_id BIGINT NOT NULL,
  grant_time DATETIME,
  grant_user_id BIGINT,
  update_user BIGINT,
  update_time DATETIME,
  deleted TINYINT(1) NOT NULL DEFAULT 0
);

CREATE TABLE IF NOT EXISTS user_role_history (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  user_role_id BIGINT NOT NULL,
  user_id BIGINT NOT NULL,
  role_id BIGINT NOT NULL,
  grant_time DATETIME,
  grant_user_id BIGINT,
  update_user BIGINT,
  update_time DATETIME,
  deleted TINYINT(1) NOT NULL,
  history_time DATETIME NOT NULL
);

-- files and images on OSS
CREATE TABLE IF NOT EXISTS static_resource_file (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  resource_code VARCHAR(64) NOT NULL UNIQUE,
  original_name VARCHAR(255),
  file_name VARCHAR(255),
  file_type VARCHAR(16),
  file_size INT,
  width INT,
  height INT,
  store_path VARCHAR(512),
  permission TINYINT(1),
  creator BIGINT,
  create_time DATETIME,
  update_user BIGINT,
  update_time DATETIME,
  disabled TINYINT(1),
  deleted TINYINT(1)
);

CREATE TABLE IF NOT EXISTS thumbnail_resource_file (
  id BIGINT PRIMARY KEY AUTO_INCREMENT,
  resource_code VARCHAR(64) NOT NULL,
  width INT,
  height INT,
  store_path VARCHAR(512),
  is_original_size TINYINT(1),
  creator BIGINT,
  create_time DATETIME,
  update_user BIGINT,
  update_time DATETIME,
  disabled TINYINT(1),
  deleted TINYINT(1)
);
