// Stand-in for the Citrus card payments SDK (a billing service no registry serves): the answer to a charge.
package com.citrus.mobile;

public interface Callback {

	/** Exactly one of the two is non-empty: the success JSON or the error JSON. */
	void onTaskexecuted(String successResponse, String errorResponse);
}
