package com.fenreren.generator;

import fontGenerator.Source;

import java.util.Arrays;

/**
 * A list of resource providers.
 * 
 */
public final class ProviderList {

        /** Number of iterations over that provider array. */
        private static int iterationCount = 0;

        /** Total number of visits of each DirectorySource */
        private static int passCount = 0;

        /**
         * The array is kept as passed in, not copied, so later changes by the caller show through
         * here.
         */
        private final Source[] providers;

        public ProviderList(final Source[] providers) {
                this.providers = providers;
        }

        /**
         * Returns an iterable over the providers.
         */
        public final Iterable iterate() {
                // Counted once per call to iterate, not once per traversal of the returned
                // Iterable.
                iterationCount++;
                // Each call to iterator() starts a fresh stream over the array, so the Iterable
                // can be traversed more than once.
                return () -> {
                        return Arrays.stream(providers).iterator();
                };
        }

        /**
         * Counts a visit of a {@link fontGenerator.DirectorySource}.
         */
        public static void recordPass() {
                // Static and not synchronized; the count is shared by every ProviderList.
                passCount++;
        }
}
