/*
 * Configures the Shiro filter factory with URL filter-chain definitions read from the [urls]
 * section of an INI file, by default classpath:shiro.ini. Spring injects the properties first and
 * then calls afterPropertiesSet, which fills the map in file order. The overridden getter then
 * returns that map in place of the inherited definition map.
 */
package com.wl.framework.permission.factory;

import com.wl.framework.permission.entity.result.PermissionAppViewEntity;
import com.wl.framework.permission.service.IPermissionService;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.apache.shiro.config.Ini;
import org.apache.shiro.spring.web.ShiroFilterFactoryBean;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Value;

@SuppressWarnings("unchecked")
public class SecurityFilterFactoryBean extends ShiroFilterFactoryBean implements InitializingBean {

    private static final transient Logger log = LoggerFactory.getLogger(SecurityFilterFactoryBean.class);

    @Value("#{fwConfig['base.app.code']}")
    private String appCode;

    @Resource(name = "fwPermissionService")
    private IPermissionService permissionService;

    private String iniPath = "classpath:shiro.ini";
    /**
     * Stays null until afterPropertiesSet runs, so the getter returns null before initialization.
     */
    private Map<String, String> permissionsIniMap;

    /**
     * Overrides the inherited getter so that callers receive the INI-loaded map, not the parent's
     * own definitions.
     */
    public Map<String, String> getFilterChainDefinitionMap() {
        return permissionsIniMap;
    }

    private Map<String, String> getPermissionsFromDb() {
        Map<String, String> permissionFromDbMap = new LinkedHashMap<>();
        List<PermissionAppViewEntity> permissions = permissionService.getAppPermissionCodeList(appCode);
        for (PermissionAppViewEntity permission : permissions) {
            permissionFromDbMap.put(permission.getPath(), permission.getPermissionCode());
        }
        return permissionFromDbMap;
    }

    private String dealPermission(String perm) {
        if ("anon".equals(perm)) return perm;
        if ("authc".equals(perm)) return perm;

        // any other code becomes a perms[...] filter expression
        return "perms[\"" + perm + "\"]";
    }

    @Override
    public void afterPropertiesSet() throws Exception {
        // A LinkedHashMap keeps the file's order, and chain definitions are matched in that order.
        permissionsIniMap = new LinkedHashMap<>();
        Ini ini = new Ini();
        ini.loadFromPath(iniPath);
        // Requires a [urls] section in the file; each key is a URL pattern and its value is the
        // filter chain for that pattern.
        Set<String> paths = ini.getSection("urls").keySet();
        for (String path : paths) {
            permissionsIniMap.put(path, ini.getSectionProperty("urls", path));
        }
    }

    /**
     * Takes effect only if it is called before afterPropertiesSet, which Spring ensures when the
     * value is set as a bean property.
     */
    public void setIniPath(String iniPath) {
        this.iniPath = iniPath;
    }
}
