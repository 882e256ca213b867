package com.fenreren.product;

import fontGenerator.GeneratorMessage;
import fontGenerator.ErrorReport;
import fontGenerator.OptionException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class Product
{
	protected ProductOptions options;
	protected ErrorReport	report;
	private String banner;

	protected abstract ProductOptions newOptions();

	public Product()
	{
		this.options = newOptions();
		this.report = newReport();

        new ProductInitializer(1);
	}
    
	protected ErrorReport newReport()
    {
        return new ErrorReport();
    }

    public final void run(String[] p__args)
    {
        // With -sanityCheck or -istSpecialMode, exceptions propagate uncaught, for debugging.
        boolean specialMode = false;
        
        // true if the application must exit with an error
        boolean stop = false;
        
        // Set specialMode if needed
        for (int i = p__args.length; --i >= 0;)
        {
            if (p__args[i].equals("-sanityCheck") || p__args[i].equals("-istSpecialMode"))
            {
                specialMode = true;
                break;
            }
        }
        
        if (specialMode)
        {
            // if sanity check is requested, do not catch anything
            stop = runProduct(p__args);
        }
        else
        {
            try
            {
                // catch every exception if sanity check is not set
                stop = runProduct(p__args);
            }
            catch (Throwable t)
            {
                System.out.println(new GeneratorMessage().withCode(-1).getText());
                // An unexpected Throwable exits with -1; reported errors exit with 1 instead.
                System.exit(-1);
            }
        }
        
        // Stop the application if necessary
        if (stop)
        {
            System.exit(1);
        }
    }
	    
    /**
     * run the product.
     * 
     * @param p__args parameters on the command line
     * @return returns true if an error has occured, false otherwize.
     */
    private boolean runProduct(String[] p__args)
    {
        try
        { // Parse the arguments
            // A false return from parse shows usage and ends the run as failed without calling
            // process.
            if (!options.parse(p__args))
            {
                printBanner();
                return true;
            }
        }
        catch (OptionException p__e)
        {
            // Option errors go to the report so the print below shows them together with the
            // banner.
            report.addError(null, null, p__e);
        }

        if (this.report != null)
        {
            // arguments parsing error, report these and stop
            if (this.report.print(System.out))
            {
                printBanner();
                return true;
            }
        }
        // process program functionalities, in sub - classes.
        process();
        boolean stop = false;
        if (report != null)
        {
            // report error and stop if necessary
            stop = report.print(System.out);
        }
        return stop;
    }
	private void printBanner()
	{
        System.out.print(getBanner());
		System.out.println(" - " + getCopyright());
			
		options.printUsage(System.out);
	}
	
	/**
	 * get the product's banner
	 * @return Returns the banner.
	 */
	private String getBanner()
	{
        //do this only once
        if (banner != null)
        {
            return banner;
        }

		InputStream propertyFile = this.getClass().getResourceAsStream("product.properties");
		String title = null, version = null;
		// A missing file, a failed load or a missing key leaves the "Unknown" defaults in place.
		if (propertyFile != null)
		{
			Properties properties = new Properties();
			try (propertyFile)
            {
				properties.load(propertyFile);
			}
            catch (IOException e)
            {
			}
			title = ((String) properties.get("product.printable.name"));
			version = ((String) properties.get("product.version"));
		}
		if (title == null) title = "Unknown product";
		if (version == null) version = "Unknown version";
		
        //cache the value
		banner = title + " - " + version;
		return banner;
	}
	
	/**
	 * @return Returns the copyright.
	 */
	private  String getCopyright()
	{
		return "(c) Acme Systems - 2004-" + 2014;
	}
	

    /*********************************************************************************************************************
     * utilities
     */
    
    /**
     * tells if the specified log level is enabled
     * @param p__level specified log level
     * @return <code>true</code> if the specified log level is enabled
     */
    public final boolean isLevelEnabled(int p__level, boolean p__error)
    {
        // Error messages are never treated as enabled log levels.
        if (p__error)
        {
            return false;
        }
        
        // Levels above the configured verbosity (0 to 9) are suppressed.
        if (p__level > options.verboseLevel)
        {
            return false;
        }
        
        return true;
    }

    /**
     * shortcut to the logger's
     * @param p__level is the level of the info
     * @param p__text is the text to log
     */
    public final void logInfo(int p__level, String p__text, boolean stopped)
    {
        if (isLevelEnabled(p__level, false))
        {
            System.out.println("INFO: " + p__text);
        }
    }
    
    /**
     * @return report.
     */
    public final ErrorReport getReport()
    {
        return report;
    }
 
    /**
     * @return options.
     */
    public ProductOptions getOptions()
    {
        return options;
    }
    
	/**
	 * Process program
	 */
	public abstract void process();
}
