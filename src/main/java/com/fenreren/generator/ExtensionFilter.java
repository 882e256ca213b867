package com.fenreren.generator;

/**
 * Filter that accepts entry names by their suffix.
 */
final class ExtensionFilter implements fontGenerator.EntryFilter {

        /**
         * Stores the array of extensions accepted by this filter.
         */
        private final String[] suffixes;

        /**
         * Creates a new filtered with the suffixes passed in. This constructor
         * does not check for null enabled suffixes.
         *
         * @param suffixes the array of accpeted extensions
         */
        ExtensionFilter(final ResourcesGenerator owner, final String[] suffixes) {
                // The owner argument is not stored. The array is kept without a copy, and a null
                // array makes accepts throw.
                this.suffixes = suffixes;
        }

        @Override
        public final boolean accepts(final String name) {
                // Matching is by plain suffix and case-sensitive, so "txt" also accepts "atxt" and
                // ".TXT" does not match ".txt".
                for (final String suffix : suffixes) {
                        if (name.endsWith(suffix)) {
                                return true;
                        }
                }
                // An empty suffix array accepts nothing, while an empty suffix accepts every name.
                return false;
        }
}
