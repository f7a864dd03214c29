/*
 * Tests the utility classes against real Flow components in the test UI. TooltipUtils builds hover
 * popovers from a text and a ContentMode, and V8Utils applies sorting, column order, row-based
 * height, renderers, dialog handling, content, size and labels to Grid, Dialog and other
 * components. NotificationUtils opens themed notifications, and EventUtil adapts key, click and
 * deferred-run listeners. Rendered output is checked either through the element tree or through
 * the JavaScript invocations queued for the client after a response round, read as text by
 * pendingJs. Grid tests share a two-person Grid built from the Person bean.
 */
package com.vaadin.featurepack.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.when;

import com.vaadin.featurepack.UiTestBase;
import com.vaadin.featurepack.desktop.NotificationUtils;
import com.vaadin.featurepack.desktop.events.EventUtil;
import com.vaadin.featurepack.desktop.events.KeyListener;
import com.vaadin.featurepack.shared.ui.ContentMode;
import com.vaadin.featurepack.ui.FButton;
import com.vaadin.featurepack.ui.FTextField;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Html;
import com.vaadin.flow.component.KeyDownEvent;
import com.vaadin.flow.component.KeyPressEvent;
import com.vaadin.flow.component.KeyUpEvent;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.dialog.Dialog;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.internal.KeyboardEvent;
import com.vaadin.flow.component.notification.Notification;
import com.vaadin.flow.component.popover.Popover;
import com.vaadin.flow.component.textfield.TextField;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.renderer.TextRenderer;
import com.vaadin.flow.server.Command;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class UtilsTest extends UiTestBase {

	/**
	 * Bean read by Grid(Person.class): its getters give the name and age columns, and setName lets
	 * the editor binder bind the name property.
	 */
	public static class Person {
		private String name;
		private int age;

		Person(String name, int age) {
			this.name = name;
			this.age = age;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public int getAge() {
			return age;
		}
	}

	private String pendingJs() {
		// Each pending invocation becomes its expression followed by its parameters, one per line,
		// so rendered text can be searched for in what would go to the client.
		return ui.getInternals().dumpPendingJavaScriptInvocations().stream()
				.map(invocation -> invocation.getInvocation().getExpression() + " "
						+ invocation.getInvocation().getParameters())
				.collect(Collectors.joining("\n"));
	}

	private Grid<Person> personGrid() {
		Grid<Person> grid = new Grid<>(Person.class);
		grid.setItems(new Person("Ann", 30), new Person("Bob", 40));
		ui.add(grid);
		return grid;
	}

	@Test
	void tooltipShowsTheDescriptionInAHoverPopoverInEachContentMode() {
		Button button = new Button("Save");
		ui.add(button);
		// setDescription without a mode uses PREFORMATTED.
		TooltipUtils.setDescription(button, "Saves <all>");
		assertEquals("Saves <all>", TooltipUtils.getDescription(button));
		assertEquals(ContentMode.PREFORMATTED, TooltipUtils.getDescriptionContentMode(button));

		TooltipUtils.setTooltip(button, "a <b>b</b>", ContentMode.HTML);
		// The popover is attached to the UI, not to the button, and opens on hover.
		Popover popover = TooltipUtils.getPopover(button);
		assertSame(ui, popover.getParent().orElseThrow());
		assertTrue(popover.isOpenOnHover());
		// HTML content is wrapped in a span without escaping.
		assertEquals("<span>a <b>b</b></span>", popover.getElement().getChild(0).getOuterHTML());

		TooltipUtils.setTooltip(button, "a <b>", ContentMode.PREFORMATTED);
		// Changing the tooltip reuses the same popover and replaces its content; PREFORMATTED
		// escapes the markup inside a pre element.
		assertSame(popover, TooltipUtils.getPopover(button));
		assertEquals("<pre>a &lt;b&gt;</pre>", popover.getElement().getChild(0).getOuterHTML());
		TooltipUtils.setTooltip(button, "a <b>", ContentMode.TEXT);
		// TEXT leaves a single child holding the raw string as text, so nothing is parsed as
		// markup.
		assertEquals(1, popover.getElement().getChildCount());
		assertEquals("a <b>", popover.getElement().getChild(0).getText());
	}

	@Test
	void clearedTooltipLeavesNoPopoverEvenAfterTheComponentIsAttachedAgain() {
		Button button = new Button("Save");
		ui.add(button);
		TooltipUtils.setTooltip(button, "Hint", ContentMode.TEXT);
		Popover popover = TooltipUtils.getPopover(button);
		// Null text and mode clear the tooltip.
		TooltipUtils.setupPopover(button, null, null);
		assertFalse(TooltipUtils.hasTooltip(button));
		ui.remove(button);
		ui.add(button);
		// Detaching and attaching the button again must not bring the old popover back.
		assertFalse(popover.getParent().isPresent());
	}

	@Test
	void formattedMessageEscapesTextAndPreformattedButNotHtml() {
		// HTML passes through untouched, entities included; TEXT escapes; PREFORMATTED escapes and
		// wraps the result in pre.
		assertEquals("<b>&amp;</b>", TooltipUtils.getFormattedMessage("<b>&amp;</b>", ContentMode.HTML));
		assertEquals("&lt;b&gt;", TooltipUtils.getFormattedMessage("<b>", ContentMode.TEXT));
		assertEquals("<pre>&lt;b&gt;</pre>", TooltipUtils.getFormattedMessage("<b>", ContentMode.PREFORMATTED));
	}

	@Test
	void gridSortColumnOrderHiddenColumnAndEditorBinding() {
		Grid<Person> grid = personGrid();
		// Descending by age puts Bob, 40, first.
		V8Utils.sort(grid, "age", SortDirection.DESCENDING);
		assertEquals("Bob", grid.getDataCommunicator().getItem(0).getName());
		// Without a direction the sort is ascending and replaces the earlier sort order instead of
		// adding to it.
		V8Utils.sort(grid, "name");
		assertEquals(1, grid.getSortOrder().size());
		assertEquals("Ann", grid.getDataCommunicator().getItem(0).getName());

		V8Utils.setColumnOrder(grid, "name", "age");
		assertEquals(List.of("name", "age"), grid.getColumns().stream().map(Grid.Column::getKey).toList());
		grid.getColumnByKey("age").setVisible(false);
		// A column hidden with setVisible(false) counts as hidden.
		assertTrue(V8Utils.isHidden(grid.getColumnByKey("age")));
		assertFalse(V8Utils.isHidden(grid.getColumnByKey("name")));

		TextField nameEditor = new TextField();
		grid.getEditor().getBinder().bind(nameEditor, "name");
		// The binding found for a column holds the field bound to its property; a column with no
		// binding gives null.
		assertSame(nameEditor, V8Utils.getEditorBinding(grid.getColumnByKey("name")).getField());
		assertNull(V8Utils.getEditorBinding(grid.getColumnByKey("age")));
	}

	@Test
	void heightByRowsCountsHeaderAndFractionalBodyRows() {
		Grid<Person> grid = personGrid();
		// The height is a CSS calc built from one header row, a zero term and 3.5 body rows, less
		// the grid border width.
		V8Utils.setHeightByRows(grid, 3.5);
		assertEquals("calc((1 * var(--lumo-size-xl)) + (0 * var(--lumo-size-m)) + ((3.5 * var(--lumo-size-m))"
				+ " - var(--_lumo-grid-border-width)))", grid.getStyle().get("height"));
		V8Utils.setHeightByRows(grid, 0.2);
		// Below one row the body count is raised to 1.0, so 0.2 rows still leave room for a full
		// row.
		assertTrue(grid.getStyle().get("height").contains("((1.0 * var(--lumo-size-m))"), grid.getStyle().get("height"));
	}

	@Test
	void addedColumnRendersTheProvidedValueThroughRendererAdapter() {
		Grid<Person> grid = personGrid();
		// The value provider picks the name and the TextRenderer maps it to its display text, so
		// Ann shows as "Mr. Ann".
		Grid.Column<Person> column = V8Utils.addColumn(grid, Person::getName,
				new TextRenderer<>(name -> "Mr. " + name));
		column.setKey("title");
		// Asking for rows 0 to 10 covers both people, so their rendered text appears in the
		// pending JavaScript after the response.
		grid.getDataCommunicator().setViewportRange(0, 10);
		respond();
		String js = pendingJs();
		assertTrue(js.contains("Mr. Ann") && js.contains("Mr. Bob"), js);
	}

	@Test
	void setRendererReplacesTheColumnInItsSlotKeepingKeyHeaderAndSettings() {
		Grid<Person> grid = personGrid();
		Grid.Column<Person> name = grid.getColumnByKey("name");
		name.setWidth("120px");
		name.setFooter("Names");
		// setRenderer returns a new column that takes the old one's slot, key, width, header and
		// footer.
		Grid.Column<Person> replaced = V8Utils.setRenderer(name,
				new TextRenderer<Person>(person -> "* " + person.getName()));
		// age stays first and name second, as in the grid's original column order.
		assertEquals(List.of("age", "name"), grid.getColumns().stream().map(Grid.Column::getKey).toList());
		assertSame(replaced, grid.getColumnByKey("name"));
		assertEquals("120px", replaced.getWidth());
		assertEquals("Name", replaced.getHeaderText());
		assertEquals("Names", replaced.getFooterText());
		grid.getDataCommunicator().setViewportRange(0, 10);
		respond();
		assertTrue(pendingJs().contains("* Ann"), pendingJs());
	}

	@Test
	void dialogOpensClosesCentresAndTakesItsContentAndSize() {
		Dialog dialog = new Dialog(new Span("old"));
		// addWindow both attaches the dialog to the UI and opens it.
		V8Utils.addWindow(ui, dialog);
		respond();
		assertTrue(dialog.isOpened());
		assertSame(ui, dialog.getParent().orElseThrow());
		V8Utils.setClosable(dialog, false);
		// Not closable turns off both closing on Esc and closing on an outside click.
		assertFalse(dialog.isCloseOnEsc() || dialog.isCloseOnOutsideClick());
		V8Utils.center(dialog);
		respond();
		// Centering is done by JavaScript that clears style.inset.
		assertTrue(pendingJs().contains("style.inset = ''"));
		Span content = new Span("new");
		// setContent replaces the dialog's children with the new component.
		V8Utils.setContent(dialog, content);
		assertEquals(List.of(content), dialog.getChildren().toList());
		V8Utils.setWidth(dialog, 20, Unit.EM);
		V8Utils.setHeight(dialog, 50, Unit.PERCENTAGE);
		// Sizes are written as the float value plus the unit suffix, so 20 EM gives "20.0em".
		assertEquals("20.0em", dialog.getWidth());
		assertEquals("50.0%", dialog.getHeight());
		V8Utils.removeWindow(ui, dialog);
		// removeWindow closes the dialog.
		assertFalse(dialog.isOpened());
	}

	@Test
	void componentsWithoutContainerOrSizeApiAreChangedThroughTheirElement() {
		Button button = new Button("old");
		Span content = new Span("new");
		// On a Button the content replaces its element children; null removes them all.
		V8Utils.setContent(button, content);
		assertEquals(List.of(content.getElement()), button.getElement().getChildren().toList());
		V8Utils.setContent(button, null);
		assertEquals(0, button.getElement().getChildCount());
		Html html = new Html("<div></div>");
		// Html sizes go straight to the element's style.
		V8Utils.setWidth(html, 10, Unit.PIXELS);
		V8Utils.setHeight(html, 2, Unit.EM);
		assertEquals("10.0px", html.getElement().getStyle().get("width"));
		assertEquals("2.0em", html.getElement().getStyle().get("height"));
		// A null unit is rejected.
		assertThrows(IllegalArgumentException.class, () -> V8Utils.setWidth(html, 10, null));
	}

	@Test
	void labelGoesToTheFieldLabelOrTheButtonText() {
		TextField field = new TextField();
		FTextField fField = new FTextField();
		FButton fButton = new FButton();
		// The label lands where each type shows one: the TextField label, the FTextField caption
		// and the FButton text.
		V8Utils.setLabel(field, "Name");
		V8Utils.setLabel(fField, "City");
		V8Utils.setLabel(fButton, "Save");
		assertEquals("Name", field.getLabel());
		assertEquals("City", fField.getCaption());
		assertEquals("Save", fButton.getText());
		assertEquals("Save", V8Utils.getLabel(fButton));
		// A component with none of these is left alone, and getLabel returns null for it.
		V8Utils.setLabel(new Span(), "ignored");
		assertNull(V8Utils.getLabel(new Span("x")));
	}

	@Test
	void notificationsOfTheFiveKindsOpenWithTheirThemes() {
		NotificationUtils.show("Plain", "message");
		NotificationUtils.showError("Error", "message");
		NotificationUtils.showInformation("Information", "message");
		NotificationUtils.showWarning("Warning", "message");
		NotificationUtils.showQuestion("Question", "message");
		respond();
		List<Notification> shown = ui.getChildren().filter(Notification.class::isInstance)
				.map(Notification.class::cast).toList();
		// One notification per call, each open for 5000 ms.
		assertEquals(5, shown.size());
		assertTrue(shown.stream().allMatch(n -> n.isOpened() && n.getDuration() == 5000));
		// Themes follow call order: none for the plain one, which joins as "null", then error,
		// primary for information, warning and contrast for question.
		assertEquals("null error primary warning contrast", shown.stream()
				.map(n -> n.getElement().getAttribute("theme")).collect(Collectors.joining(" ")));
		// The title text is part of the notification's content.
		assertTrue(shown.get(1).getElement().toString().contains("Error"));
	}

	@Test
	void keyAndClickListenersReceiveTheirEventsAndInvokeLaterRunsInUiAccess() {
		TextField field = new TextField();
		StringBuilder keys = new StringBuilder();
		// Each Flow key event reaches the matching listener method, and the appended text shows
		// them in the order fired.
		EventUtil.addKeyListener(field, new KeyListener() {
			public void keyPress(KeyboardEvent e) {
				keys.append("press ");
			}
			public void keyDown(KeyboardEvent e) {
				// The key name comes from the event's Key, here "a".
				keys.append("down:").append(e.getKey().getKeys().get(0)).append(' ');
			}
			public void keyUp(KeyboardEvent e) {
				keys.append("up");
			}
		});
		ComponentUtil.fireEvent(field, new KeyDownEvent(field, "a"));
		ComponentUtil.fireEvent(field, new KeyPressEvent(field, "a"));
		ComponentUtil.fireEvent(field, new KeyUpEvent(field, "a"));
		assertEquals("down:a press up", keys.toString());

		Button button = new Button();
		AtomicInteger clicks = new AtomicInteger();
		EventUtil.addComponentEventListener(button, event -> clicks.incrementAndGet());
		ComponentUtil.fireEvent(button, new ClickEvent<>(button));
		assertEquals(1, clicks.get());

		// The session is a Mockito mock; making access run its command at once lets invokeLater's
		// effect be seen straight after the call.
		when(ui.getSession().access(any())).thenAnswer(invocation -> {
			((Command) invocation.getArgument(0)).execute();
			return null;
		});
		AtomicInteger runs = new AtomicInteger();
		EventUtil.invokeLater(runs::incrementAndGet);
		// The runnable ran exactly once through session access.
		assertEquals(1, runs.get());
	}
}
