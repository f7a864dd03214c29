/*
 * Static helpers for the feature pack. The license check runs only when a current VaadinService
 * exists and is not in production mode. getProperty reads a key from the service class loader's
 * version properties resource, and a SecurityManager subclass finds the first caller outside
 * com.vaadin.classic classes.
 */
package com.vaadin.featurepack.server;

import com.vaadin.flow.server.VaadinService;
import com.vaadin.pro.licensechecker.LicenseChecker;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Properties;

public class Helpers implements Serializable {

	public static final String VAADIN_7_SYSTEM_PROPERTY = "vaadin.classic-components.vaadin7defaults";

	private static final String VAADIN_7_DEFAULTS;

	static {
		// Read once when the class loads, so setting the property later has no effect; any value,
		// even "false" or empty, turns the defaults on.
		VAADIN_7_DEFAULTS = System.getProperty(VAADIN_7_SYSTEM_PROPERTY);
	}

	private static class CustomSecurityManager extends SecurityManager implements Serializable {

		public CustomSecurityManager() {
			super();
		}

		public String getFirstNonLegacyClassInCallStack() {
			Class<?>[] classes = getClassContext();
			// Index 0 is this class and index 1 its immediate caller, so the scan starts at 2;
			// null means every remaining frame matched.
			for (int i = 2; i < classes.length; ++i) {
				String className = classes[i].getName();
				if (!className.contains("com.vaadin.classic")) {
					return className;
				}
			}
			return null;
		}
	}

	private static final CustomSecurityManager CUSTOM_SECURITY_MANAGER = new CustomSecurityManager();

	private Helpers() {
	}

	static Properties getProperties(final VaadinService service) {
		Properties properties = new Properties();
		// The resource is reloaded on every call. When it is missing, the empty Properties make
		// getProperty return null; an IOException is printed and the keys loaded so far are
		// returned.
		try (InputStream stream = service.getClassLoader().getResourceAsStream("vaadin-feature-pack-version.properties")) {
			if (stream != null) {
				properties.load(stream);
			}
		} catch (final IOException e) {
			e.printStackTrace();
		}
		return properties;
	}

	static boolean isProductionMode(final VaadinService service) {
		return service.getDeploymentConfiguration().isProductionMode();
	}

	static VaadinService getService() {
		return VaadinService.getCurrent();
	}

	public static void checkLicense(final String projectName, final String version) {
		final VaadinService service = getService();
		if (service != null && !isProductionMode(service)) {
			LicenseChecker.checkLicenseFromStaticBlock(projectName, version, null);
		}
	}

	public static String getProperty(final String property) {
		final VaadinService service = getService();
		if (service == null) {
			return null;
		}
		final Properties properties = getProperties(service);
		return properties.getProperty(property);
	}

	public static boolean isVaadin7Defaults() {
		return VAADIN_7_DEFAULTS != null;
	}
}
