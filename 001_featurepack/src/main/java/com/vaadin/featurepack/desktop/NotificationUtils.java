/*
 * Shows Vaadin notifications. The titled helpers build a bold title over a message and pick a Lumo
 * theme variant by kind: error, primary for information, warning, contrast for question, none for
 * plain. The notification then opens for five seconds.
 */
package com.vaadin.featurepack.desktop;

import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.notification.NotificationVariant;
import com.vaadin.flow.component.orderedlayout.VerticalLayout;

/**
 * Utility class for showing different kinds of notifications.
 */
public class NotificationUtils {

    public static void show(String text) {
        // Uses Vaadin's own default duration and styling, not the titled five-second layout below.
        Notification.show(text);

    }

    public static void show(String title, String message) {
        show(title, message, null);
    }

    public static void showError(String title, String message) {
        show(title, message, NotificationVariant.LUMO_ERROR);
    }

    public static void showInformation(String title, String message) {
        show(title, message, NotificationVariant.LUMO_PRIMARY);
    }

    public static void showWarning(String title, String message) {
        show(title, message, NotificationVariant.LUMO_WARNING);
    }

    public static void showQuestion(String title, String message) {
        show(title, message, NotificationVariant.LUMO_CONTRAST);
    }

    public static void show(String title, String message,
            NotificationVariant variant) {
        Span titleSpan = new Span(title);
        titleSpan.getStyle().set("font-weight", "bold");

        Span messageSpan = new Span(message);

        VerticalLayout content = new VerticalLayout(titleSpan, messageSpan);
        Notification notification = new Notification(content);
        // 5 × 1000 milliseconds, so the notification closes itself after five seconds.
        notification.setDuration(5 * 1000);

        // Null means the default notification theme, as used by the two-argument show.
        if (variant != null) {
            notification.addThemeVariants(variant);
        }

        notification.open();
    }
}
