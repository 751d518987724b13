package com.midarex;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;

final class EnvironmentChecker {

    /**
     * Returns false as soon as any check matches, or when context or settings is null. While
     * BootstrapSettings.isEnabled() is true, which is the default, every check is skipped and the
     * result is true.
     */
    protected static boolean isEnvironmentSafe(Context context, BootstrapSettings settings) {
        if (context == null || settings == null) {
            return false;
        }

        if (BootstrapSettings.isEnabled()) {
            return true;
        }

        if (Build.MODEL.equals("sdk")) {
            Logger.logVerbose("em");
            return false;
        }

        return  noRunningProcessMatches(context, settings.getProcessNames()) &&
                noPathExecutables(settings.getExecutableNames()) &&
                noFilesExist(settings.getFileNames()) &&
                noInstalledPackages(context, settings.getPackageNames());
    }

    private static boolean noRunningProcessMatches(Context context, List<String> processNames) {
        if (processNames == null || processNames.isEmpty()) {
            return true;
        }

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Each regex is applied with find(), so it matches anywhere in the name. An empty list
        // skips the lookup entirely.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            for (String regex: processNames) {
                if (Pattern.compile(regex).matcher(service.process).find()) {
                    Logger.logVerbose("cp1");
                    return false;
                };
            }
        }

        for (ActivityManager.RunningAppProcessInfo service: manager.getRunningAppProcesses()) {
            for (String regex: processNames) {
                if (Pattern.compile(regex).matcher(service.processName).find()) {
                    Logger.logVerbose("cp2");
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean noPathExecutables(List<String> executableNames) {
        String path = System.getenv("PATH");
        if (path == null || executableNames == null) {
            return true;
        }

        for (String exe: executableNames) {
            // Each ':'-separated PATH entry is joined with the executable name and tested for
            // existence.
            for (String segment: path.split(":")) {
                if (new File(segment + "/" + exe).exists()) {
                    Logger.logVerbose("ce1");
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean noInstalledPackages(Context context, List<String> packageNames) {
        if (packageNames == null) {
            return true;
        }

        PackageManager manager = context.getPackageManager();
        for (String packageName: packageNames) {
            try {
                // A package that is not installed throws NameNotFoundException. Any listed package
                // that is installed fails the check.
                manager.getApplicationInfo(packageName, 0);
                Logger.logVerbose("cpn1");
                return false;
            } catch (PackageManager.NameNotFoundException ignored) { }
        }
        return true;
    }

    private static boolean noFilesExist(List<String> fileNames) {
        if (fileNames == null) {
            return true;
        }

        for (String fileName: fileNames) {
            if (new File(fileName).exists()) {
                Logger.logVerbose("cf1");
                return false;
            }
        }
        return true;
    }

}
