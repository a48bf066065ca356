package com.synenia.importexport;

/**
 * Holder for constants used in export.
 *
 */
public class ExportConstants {
    /**
     * These are compile-time constants, so classes that read them must be recompiled after a
     * change.
     */
    public static final boolean COLLECT_REFERENCED = true;

    public static final boolean CLUSTERED_EXPORT_LAYOUT = true;



    /**
     * Use second level object hierarchy. Used only if CLUSTERED_EXPORT_LAYOUT==true.
     */
    public static final boolean SECOND_LEVEL_HIERARCHY = true;

}
