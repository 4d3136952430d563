package com.bm.library;

public final class R {

	    /**
	     * String resources.
	     */
	    public static final class string {

	        public static final int app_name = 2131296285;
	    }
}
