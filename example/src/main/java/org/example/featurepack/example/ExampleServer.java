package org.example.featurepack.example;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jetty.ee11.annotations.AnnotationConfiguration;
import org.eclipse.jetty.ee11.webapp.MetaInfConfiguration;
import org.eclipse.jetty.ee11.webapp.WebAppContext;
import org.eclipse.jetty.server.Server;

/**
 * Starts the example application on an embedded Jetty in Vaadin's development mode.
 */
public final class ExampleServer {

	public static void main(String[] args) throws Exception {
		WebAppContext context = new WebAppContext();
		context.setContextPath("/");
		// an empty web root: Jetty adds the META-INF/resources folders of the class path to it
		context.setBaseResourceAsPath(Files.createDirectories(Path.of("target", "webroot")));
		context.setThrowUnavailableOnStartupException(true);
		// scan the class path so that Vaadin's servlet container initializers find the routes
		context.setAttribute(MetaInfConfiguration.CONTAINER_JAR_PATTERN, ".*\\.jar|.*/classes/.*");
		context.addConfiguration(new AnnotationConfiguration());
		Server server = new Server(8080);
		server.setHandler(context);
		server.start();
		System.out.println("Example application: http://localhost:8080/");
		server.join();
	}
}
