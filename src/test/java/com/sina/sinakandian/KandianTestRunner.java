package com.sina.sinakandian;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric runner whose sandbox leaves org.apache.http to httpclient 4.5: android-all's old copies of
 * some of its classes would win otherwise. doNotAcquireClass keeps such sandboxes apart in the cache.
 */
public class KandianTestRunner extends RobolectricTestRunner {

	public KandianTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// This builds on the default configuration, so only the org.apache.http loading changes.
		// The trailing dot limits the match to that package and its subpackages.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.params.HttpParams").build();
	}
}
