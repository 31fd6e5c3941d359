/*
 * Abstract base for image sources implementing IFetch; it adds no members.
 */
package com.valnolix.android.data;

public abstract class BaseFetch implements IFetch{
}
