package com.fenreren.generator;

import com.fenreren.product.ProductTask;

import fontGenerator.ListOptions;

import java.util.Iterator;

import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.Resources;
import org.apache.tools.ant.types.resources.StringResource;

/**
 * Extension of ProductTask that execute the same generator N time according to
 * the number of the provided classpath.
 * 
 */
public abstract class ResourcesGeneratorTask extends ProductTask {

        /**
         * The cast holds only while the options object set up by ProductTask is a
         * ListOptions; each setter below depends on it.
         */
        @Override
        public ListOptions getOptions() {
                return (ListOptions) super.getOptions();
        }

        /* Main entry point */
        @Override
        public void execute() {
                // The first run uses the classpath and output folder as configured, before
                // executeForEachFeature changes them for the extra runs.
                super.execute();
                // run once more for each extra classpath
                executeForEachFeature();
        }

        /**
         * Runs the generator once for each extra classpath.
         */
        private void executeForEachFeature() {
                // Gathers one "classpath + separator + output folder" entry per extra run,
                // published once the loop ends.
                final Resources aResources = new Resources();
                // Numbers the output folders of the extra runs, starting at 0; a value of 0 after
                // the loop means the loop ran zero times.
                int extraRuns = 0;
                // Set before the loop, so every extra run is quiet and the flag is not reset
                // afterwards.
                setTargetAsFeature();

                // Built from the output folder of the first run, so an output folder "out" yields
                // "outF0", "outF1", and so on.
                final String theOutputFolder = this.getOptions().outputFolder + 'F';
                
                // Loop over Classpaths
                for (final Iterator it = getExtraclasspaths().iterator(); it.hasNext();) {
                        // Every element of the referenced collection must be a StringResource, or
                        // this cast throws ClassCastException.
                        final StringResource aResource = (StringResource) it.next();
                        // set parameters
                        final String outputFolder = theOutputFolder + extraRuns++;
                        // The setters change the shared options, so each run overwrites the
                        // classpath and output folder left by the run before it.
                        setOutputDirectory(outputFolder);
                        setClasspath(aResource.toString());
                        // execute
                        super.execute();
                        // Uses the path separator from the options, so a separator ";" and folder
                        // "outF0" give "lib.jar;outF0".
                        aResources.add(new StringResource(aResource.toString() + this.getOptions().pathSeparator + outputFolder));
                }
                
                // The reference is replaced only when at least one extra run happened; with no
                // extra classpaths, the existing reference stays as it was.
                if (extraRuns != 0)
                        getProject().addReference(getOptions().extraClasspaths, aResources);
        }

        /**
         * the classpaths as a resources collection.
         * @return ResourceCollection the classspaths
         */
        @SuppressWarnings("rawtypes")
        private ResourceCollection getExtraclasspaths() {
                // A missing reference name or a missing project reference both give an empty
                // collection, so no extra run happens.
                if (getOptions().extraClasspaths == null)
                        return new Resources();
                
                final Object ret = getProject().getReference(getOptions().extraClasspaths);
                if (ret == null)
                        return new Resources();
                
                // Whatever the project holds under that name must be a ResourceCollection, or this
                // cast throws ClassCastException.
                return (ResourceCollection) ret;
        }

        /**
         * Marks the options so that the following runs are treated as features.
         */
        private void setTargetAsFeature() {
                this.getOptions().quiet = true;
        }

        /**
         * arg.
         * @param list
         *            See
         *            {@link fontGenerator.ListOptions#setList(String)}
         */
        public void setList(final String list) {
                getOptions().setList(list);
        }

        /**
         * arg.
         * @param value
         *            See
         *            {@link fontGenerator.ListOptions#setPathSeparator(String)}
         */
        public void setPathSeparator(final String value) {
                getOptions().setPathSeparator(value);
        }

        /**
         * arg.
         * @param classpath
         *            See
         *            {@link fontGenerator.ListOptions#classpath}
         */
        public void setClasspath(final String classpath) {
                // Throws NullPointerException on null; surrounding whitespace is dropped.
                getOptions().classpath = classpath.trim();
        }

        /**
         * arg.
         * @param paths
         *            See
         *            {@link fontGenerator.ListOptions#extraClasspaths}
         */
        public void setExtraClasspaths(final String paths) {
                // Holds the name of a project reference, not the paths themselves;
                // executeForEachFeature looks it up and later replaces it.
                getOptions().extraClasspaths = paths.trim();
        }

        /**
         * arg. The value is not stored.
         * @param filename
         *            ignored value
         */
        public void setInvalidFormats(final String filename) {
                // The trimmed value is discarded, so the only effect is a NullPointerException
                // when filename is null.
                filename.trim();
        }

        /**
         * arg.
         * @param outputFile
         *            See
         *            {@link fontGenerator.ListOptions#outputFile}
         */
        public void setOutputFile(final String outputFile) {
                // An empty string becomes null, which makes writeArchive skip writing the archive.
                getOptions().outputFile = (outputFile.length() == 0) ? null : outputFile;                
        }

        /**
         * arg.
         * @param outputFolder
         *            See
         *            {@link fontGenerator.ListOptions#outputFolder}
         */
        public void setOutputDirectory(final String outputFolder) {
                getOptions().outputFolder = outputFolder.trim();
        }

        /**
         * Setter for 'strict' flag:
         * -strict - do not use cache information file.
         * @param strict The value of strict flag
         */
        public void setDisableCache(final boolean strict) {
                getOptions().strict = strict;
        }

        /**
         * arg.
         * @param verbose
         *            See
         *            {@link fontGenerator.ListOptions#verboseLevel}
         */
        @Override
        public void setVerboseLevel(int verbose) {
                // Clamps to 0..9, so -3 becomes 0 and 12 becomes 9.
                if (verbose < 0) {
                        verbose = 0;
                } else if (verbose > 9) {
                        verbose = 9;
                }
                getOptions().verboseLevel = verbose;
        }

        /**
         * arg.
         * @param exts
         *            See
         *            {@link fontGenerator.ListOptions#setListExtension(String)}
         */
        public void setListExtension(final String exts) {
                getOptions().setListExtension(exts);
        }
}
