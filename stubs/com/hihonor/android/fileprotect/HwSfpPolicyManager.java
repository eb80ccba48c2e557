/* Stand-in for the Honor framework class com.hihonor.android.fileprotect.HwSfpPolicyManager (not served by any
   registry): keeps, for this process, the labels set on existing files and the files given the secure policy. */
package com.hihonor.android.fileprotect;

import android.content.Context;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;

public class HwSfpPolicyManager {
    /** Protect type of a file given the secure policy by setSecePolicy; 0 for the rest. */
    private static final int SECE_PROTECT_TYPE = 3;

    private static final HwSfpPolicyManager DEFAULT = new HwSfpPolicyManager();

    private static final Map<String, Map<String, String>> LABELS = new HashMap<>();

    private static final Map<String, Integer> PROTECT_TYPES = new HashMap<>();

    public static HwSfpPolicyManager getDefault() {
        return DEFAULT;
    }

    private static String existing(String path) throws FileNotFoundException {
        if (path == null || !new File(path).exists()) {
            throw new FileNotFoundException(path);
        }
        return new File(path).getAbsolutePath();
    }

    public String getLabel(Context context, String path, String name)
            throws FileNotFoundException, IllegalAccessException {
        String file = existing(path);
        synchronized (LABELS) {
            Map<String, String> labels = LABELS.get(file);
            return labels == null ? null : labels.get(name);
        }
    }

    public int setLabel(Context context, String path, String name, String value, int flag)
            throws FileNotFoundException, IllegalAccessException {
        String file = existing(path);
        synchronized (LABELS) {
            Map<String, String> labels = LABELS.get(file);
            if (labels == null) {
                labels = new HashMap<>();
                LABELS.put(file, labels);
            }
            labels.put(name, value);
        }
        return 0;
    }

    public void setSecePolicy(Context context, String path) throws FileNotFoundException, IllegalAccessException {
        String file = existing(path);
        synchronized (PROTECT_TYPES) {
            PROTECT_TYPES.put(file, SECE_PROTECT_TYPE);
        }
    }

    public static int getPolicyProtectType(Context context, String path)
            throws FileNotFoundException, IllegalAccessException {
        String file = existing(path);
        synchronized (PROTECT_TYPES) {
            Integer type = PROTECT_TYPES.get(file);
            return type == null ? 0 : type;
        }
    }
}
