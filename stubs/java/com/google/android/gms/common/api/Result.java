// Stand-in for Google Play services (stubs/): the outcome of a call, not the real library.
package com.google.android.gms.common.api;

public interface Result
{
	Status getStatus();
}
