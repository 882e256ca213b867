package com.fenreren.generator;

/**
 * Describes one generated resource file.
 *
 */
public interface ResourceItem {

        /**
         * Logical path to this resource.
         */
        String getPath();
}
