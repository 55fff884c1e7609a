// Stand-in for Crashlytics: a crash report kept in memory (recent log lines, non-fatal exceptions
// and key/value pairs) by the instance started with Fabric.with. It prints nothing and sends
// nothing; before Fabric.with, or while disabled, the calls are dropped.
package com.crashlytics.android;

import com.crashlytics.android.core.CrashlyticsCore;

import io.fabric.sdk.android.Fabric;
import io.fabric.sdk.android.Kit;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Crashlytics extends Kit {
    private static final int MAX_LOG_LINES = 200;

    private final CrashlyticsCore core;
    private final List<String> logLines = new ArrayList<>();
    private final List<Throwable> nonFatals = new ArrayList<>();
    private final Map<String, String> keys = new LinkedHashMap<>();

    private Crashlytics(CrashlyticsCore core) {
        this.core = core;
    }

    public static synchronized void log(String message) {
        Crashlytics report = report();
        if (report != null) {
            report.logLines.add(message);
            // Only the last 200 lines are kept, unlike Crashlytics, which caps its log by size, at
            // 64 KB.
            if (report.logLines.size() > MAX_LOG_LINES) {
                report.logLines.remove(0);
            }
        }
    }

    public static synchronized void logException(Throwable throwable) {
        Crashlytics report = report();
        if (report != null) {
            report.nonFatals.add(throwable);
        }
    }

    public static synchronized void setString(String key, String value) {
        Crashlytics report = report();
        if (report != null) {
            report.keys.put(key, value);
        }
    }

    private static Crashlytics report() {
        Crashlytics instance = Fabric.getKit(Crashlytics.class);
        return instance == null || instance.core.isDisabled() ? null : instance;
    }

    public static class Builder {
        private CrashlyticsCore core = new CrashlyticsCore.Builder().build();

        public Builder core(CrashlyticsCore core) {
            this.core = core;
            return this;
        }

        public Crashlytics build() {
            return new Crashlytics(core);
        }
    }
}
