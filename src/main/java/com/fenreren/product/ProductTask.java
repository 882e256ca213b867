/*
 * Runs a Product as an Ant task. The constructor gets the product from the subclass's newProduct,
 * the setters write into that product's options, and execute calls process and then hands on the
 * product's error report. Any Throwable from process becomes one generic report entry and is not
 * rethrown, so the build either fails through outputError's BuildException or the report goes to a
 * configured container.
 */
package com.fenreren.product;

import fontGenerator.GeneratorMessage;
import fontGenerator.ErrorReport;
import fontGenerator.ErrorTaskContainer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public abstract class ProductTask extends Task
{
	/**
	 * underlying product
	 */
	protected Product product;
    private ErrorTaskContainer errorContainer;
	
    public ProductTask()
    {
        this.product = newProduct();
    }
	public ProductOptions getOptions()
	{
		return product.getOptions();
	}
	/**
	 * set the verbosity level.
	 */
	public void setVerboseLevel(int i)
	{
		// Values are clamped to 0..9: for example, 12 becomes 9 and -3 becomes 0.
		if (i < 0) i = 0;
		else if (i > 9) i = 9;
		getOptions().verboseLevel = i ;
	}
	/**
	 * make sanity checks.
	 */
	public void setSanityCheck(boolean b)
	{
		getOptions().sanityCheck = b;
	}
	public void execute()
	{
        ErrorReport report = product.getReport();
        try
        {
            product.process();
        }
        catch (Throwable t)
        {
            // With sanityCheck set, the stack trace is printed before the generic error is
            // recorded.
            if (getOptions().sanityCheck)
            {
                t.printStackTrace();
            }
            GeneratorMessage error = new GeneratorMessage().withCode(-1);
            report.addError(null, null, error);
        }
        outputError();
	}
   
    public void outputError()
    {
        ErrorReport report = product.getReport();

        // Without a container, the report is printed and the build fails if it holds errors; with
        // one, the report is passed on and nothing is thrown here.
        if (errorContainer == null)
        {
            // remember whether errors were reported
            boolean stop = report.hasErrors();
            // stdout report
            report.print(System.out);
            // stop if there are errors
            if (stop)
            {
                throw new BuildException("Terminated with errors");
            }
        }
        else
        {
            errorContainer.addReport(report);
        }
    }
    protected abstract Product newProduct();
    
    public void addConfiguredErrorTaskContainer(ErrorTaskContainer p_ErrorContainer)
    {
        errorContainer = p_ErrorContainer;
    }
    /**
     * @return Returns the product.
     */
    public Product getProduct()
    {
        return product;
    }
}
