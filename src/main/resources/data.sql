-- Seed data, run after Hibernate has made the tables. admin's password is Admin@123.
INSERT IGNORE INTO sys_application (id, is_delete, created_time, name, client_id, secret, url, description)
VALUES (1, 0, NOW(), '统一认证中心', 'sso', 'sso-secret', 'http://localhost:8080/', '单点登录与账号中心');

INSERT IGNORE INTO sys_tenant (id, is_delete, created_time, name, domain, linkman, is_disable)
VALUES (1, 0, NOW(), '默认租户', 'localhost', '管理员', 0);

INSERT IGNORE INTO sys_enterprise (id, is_delete, created_time, tenant_id, name, code, sort, ent_parameter)
VALUES (1, 0, NOW(), 1, '默认机构', 'default', 1, '{}');

INSERT IGNORE INTO sys_user (id, is_delete, created_time, user_name, password, nick_name, mobile, email, is_disable, enterprise_id)
VALUES (1, 0, NOW(), 'admin', '$2a$10$B8RBt3kJgwiCXxex/3/gUenfQLAg.YXMr2IjdkDMFXzvo3gUbGuja', '超级管理员', '13800000000', 'admin@example.com', 0, 1);

INSERT IGNORE INTO sys_role (id, is_delete, created_time, name, code, description, extended_parameters, tenant_id)
VALUES (1, 0, NOW(), '超级管理员', 'super_admin', '管理全部租户与用户', '{}', 1);

INSERT INTO sys_role_user (role_id, user_id)
SELECT 1, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM sys_role_user WHERE role_id = 1 AND user_id = 1);
