package com.fenreren.product;

/**
 * Created once by each product, with 1; nothing more is known of it.
 */
final class ProductInitializer
{
	/**
	 * The argument is ignored and construction has no effect.
	 */
	ProductInitializer(int kind)
	{
	}
}
