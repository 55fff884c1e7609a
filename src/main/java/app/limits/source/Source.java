/*
 * Binds each source constant to one converter built when the enum class initialises; getProvider
 * returns that same instance on every call, so all callers share it.
 */
package app.limits.source;

import app.limits.SettingConverter;
import app.limits.herald.HeraldSettingConverter;
import app.limits.page.PageSettingConverter;

public enum Source {
    Herald(new HeraldSettingConverter()),
    Page(new PageSettingConverter());
    
    private final SettingConverter provider;

    private Source(SettingConverter provider) {
        this.provider = provider;
    }

    public SettingConverter getProvider() {
        return this.provider;
    }
}
