/*
 * Checked failure for malformed response buffers, optionally wrapping the exception that exposed
 * the problem.
 */
package com.obdevex.kids.network.http;

public class ParseError extends Exception {
	public ParseError() {
		super();
	}

	public ParseError(Throwable throwable) {
		super(throwable);
	}
}
