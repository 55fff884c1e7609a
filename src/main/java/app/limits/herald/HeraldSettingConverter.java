/*
 * Converts Herald setting values by delegating to ScaleUtil with a factor of 100 and passes null
 * through unchanged. Every scale-up method calls scaleUp and every scale-down method calls scale
 * with that same factor, so the Limit and Wide variants give the same results as the plain ones.
 */
package app.limits.herald;

import app.limits.SettingConverter;
import common.scale.ScaleUtil;

public class HeraldSettingConverter implements SettingConverter {
    @Override
    public Integer scaleUp(Integer setting) {
        // The null check comes first because calling intValue on a null Integer would throw.
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 100));
    }

    @Override
    public Integer scaleUpLimit(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 100));
    }

    @Override
    public Integer scaleDown(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 100));
    }

    @Override
    public Integer scaleDownLimit(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 100));
    }

    @Override
    public Integer scaleDownWide(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scale(setting.intValue(), 100));
    }

    @Override
    public Integer scaleUpWide(Integer setting) {
        return setting == null ? null : Integer.valueOf(ScaleUtil.scaleUp(setting.intValue(), 100));
    }

    @Override
    public int getCode() {
        // Reports -1 and disabled, unlike the Page converter's 6540 and true.
        return -1;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public Integer identityLow(Integer setting) {
        // Returns its argument unchanged, null included, as identityHigh does too.
        return setting;
    }

    @Override
    public Integer identityHigh(Integer setting) {
        return setting;
    }
}
