/*
 * Contract for per-source integer conversions: paired scale-up and scale-down methods, two
 * identity-named hooks, and a reported code and enabled flag.
 */
package app.limits;

public interface SettingConverter {
    int getCode();

    Integer scaleUp(Integer setting);

    Integer scaleUpLimit(Integer setting);

    boolean isEnabled();

    Integer identityLow(Integer setting);

    Integer identityHigh(Integer setting);

    Integer scaleDown(Integer setting);

    Integer scaleDownLimit(Integer setting);

    Integer scaleDownWide(Integer setting);

    Integer scaleUpWide(Integer setting);
}
