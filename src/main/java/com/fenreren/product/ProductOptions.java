package com.fenreren.product;

import fontGenerator.OptionException;

import java.io.PrintStream;

/**
 * The command-line options of a product: the ones every product knows, then its own through
 * parseOption.
 */
public abstract class ProductOptions
{
	/** Level up to which information is logged. */
	public int verboseLevel;
	/** Exceptions are not caught, and their stack traces are printed. */
	public boolean sanityCheck;

	/**
	 * Reads the arguments: the flags -sanityCheck and -istSpecialMode, and pairs of an option and
	 * its value.
	 *
	 * @return false when there is no argument at all, so that the usage is shown.
	 * @throws OptionException for an option that is unknown or has no value.
	 */
	public boolean parse(String[] args)
	{
		if (args.length == 0)
		{
			return false;
		}
		for (int i = 0; i < args.length; i++)
		{
			final String option = args[i];
			// Both flags set sanityCheck and take no value, so they are tested before the check
			// for a missing value.
			if (option.equals("-sanityCheck") || option.equals("-istSpecialMode"))
			{
				sanityCheck = true;
			}
			else if (i + 1 == args.length)
			{
				// Any other option needs a value, and as the last argument it has none.
				throw new OptionException(option);
			}
			else if (option.equals("-verboseLevel"))
			{
				try
				{
					// The ++i consumes the value, so the loop resumes at the next option.
					// -verboseLevel is handled here and never reaches parseOption.
					verboseLevel = Integer.parseInt(args[++i]);
				}
				catch (NumberFormatException e)
				{
					throw new OptionException(option);
				}
			}
			else if (!parseOption(option, args[++i]))
			{
				// The value has already been consumed by ++i, even when the option is rejected.
				throw new OptionException(option);
			}
		}
		return true;
	}

	/**
	 * @return false if the option is not one of this product's.
	 */
	public abstract boolean parseOption(String option, String value);

	public abstract void printUsage(PrintStream output);
}
