/*
 * Wraps a Vaadin ListBox or MultiSelectListBox in a custom field so that items from a Container
 * data source can be shown and selected, either one at a time or as a set. The inner list box
 * works with Item objects that it fetches through an ItemDataProvider, while the field's own value
 * holds item ids. The list box value listener and setPresentationValue translate between the two,
 * using toItemId in one direction and getItem in the other. Changing the selection mode builds a
 * fresh list box and puts it where the old one sat, and the rows setting becomes a CSS height
 * based on the Lumo medium size.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.ItemDataProvider;
import com.vaadin.featurepack.data.ui.Select;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.flow.component.AbstractField;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.listbox.ListBox;
import com.vaadin.flow.component.listbox.ListBoxBase;
import com.vaadin.flow.component.listbox.MultiSelectListBox;
import com.vaadin.flow.data.selection.MultiSelect;
import com.vaadin.flow.data.selection.SingleSelect;
import com.vaadin.flow.dom.Element;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The list selection component.
 */
@CssImport(value = "@vaadin/vaadin-lumo-styles/lumo.css")
public class FListSelect extends CustomField<Object>
    implements FAbstractComponent, Select, HasSizeable {

  /**
   * Places a label component into the slot named "label" of this field.
   */
  private final LabelSlotController labelSlotController
      = new LabelSlotController(this, "label"); //NON-NLS

  /**
   * Current inner list box, which setMultiSelect replaces, so other methods read this field each
   * time instead of keeping their own reference.
   */
  private ListBoxBase<?, Item, ?> listBoxBase;
  /**
   * Number of visible rows; zero means the default height of ten rows is used.
   */
  private int rows = 0;

  /**
   * Constructor. Default single select component will be created.
   */
  public FListSelect() {
    // Starts in single-select mode; setMultiSelect later rebuilds the list box if the mode
    // changes.
    listBoxBase = buildListBox(false);
    add(listBoxBase);
    getFAbstractSelect();
    // Changes to the container's items or properties refresh the provider, so the shown item set
    // and captions follow the container.
    addItemSetChangeListener(e -> listBoxBase.getDataProvider().refreshAll());
    addPropertySetChangeListener(
        e -> listBoxBase.getDataProvider().refreshAll());
  }

  /**
   * Constructor for a select component with initial values given.
   *
   * @param caption component caption text
   * @param options items in the select component
   */
  public FListSelect(String caption, Collection<?> options) {
    this();
    setCaption(caption);
    // A null collection adds nothing; otherwise each option becomes an item id in the current
    // container.
    if (options != null) {
      for (Object option : options) {
        getContainerDataSource().addItem(option);
      }
    }
  }

  /**
   * Creates a selection component bound to a datasource.
   *
   * @param caption    label text of the selection component field
   * @param dataSource items in the select component
   */
  public FListSelect(String caption, Container dataSource) {
    this();
    setCaption(caption);
    setContainerDataSource(dataSource);
  }

  /**
   * Constructor.
   *
   * @param caption component caption text
   */
  public FListSelect(String caption) {
    this();
    setCaption(caption);
  }

  @SuppressWarnings({"unchecked", "rawtypes"})
  private ListBoxBase<?, Item, ?> buildListBox(boolean multiSelect) {
    // The label generator maps an Item back to its id through the provider and shows
    // getItemCaption for that id.
    ListBoxBase<?, Item, ?> listBox = multiSelect
        ? new MultiSelectListBox<Item>()
        : new ListBox<Item>();
    // Set item label generator that delegates to item property data source
    // logic
    listBox.setItemLabelGenerator(
        item ->
            getItemCaption(
                ((ItemDataProvider) listBox.getDataProvider()).getItemId(item)));
    // The provider reaches the container through a method reference, so a container set later is
    // used without rebuilding the list box.
    listBox.setDataProvider(new ItemDataProvider(
        this::getContainerDataSource));
    ((ListBoxBase) listBox).addValueChangeListener(
        valueChange -> {
          // Each user selection is pushed into the field value as item ids rather than Item
          // objects.
          AbstractField.ComponentValueChangeEvent event = (AbstractField.ComponentValueChangeEvent) valueChange;
          // Multi-select delivers a collection, which is turned into a LinkedHashSet that keeps
          // the order of the list box value; for example, items for ids a and b give the value {a,
          // b}.
          if (event.getValue() instanceof Collection) {
            Select.super.setValue(((Collection<Item>) event.getValue()).stream()
                .map(val -> toItemId(listBox, val))
                .collect(Collectors.toCollection(LinkedHashSet::new)));
          } else {
            Select.super.setValue(
                toItemId(listBox, (Item) event.getValue()));
          }
        });
    // Applies the current rows setting so that a list box rebuilt by setMultiSelect keeps the same
    // height.
    applyRows(listBox);
    return listBox;
  }

  private void applyRows(final ListBoxBase<?, Item, ?> list) {
    if (rows > 0) {
      // For example, rows = 3 gives the height "calc(var(--lumo-size-m) * 3)".
      list.setHeight("calc(var(--lumo-size-m) * " + getRows()
          + ")");
    } else {
      list.setHeight("calc(var(--lumo-size-m) * 10)");
    }
  }

  /**
   * Uses the provider's own item-to-id mapping when it is an ItemDataProvider, and otherwise falls
   * back to getItemIdByItem.
   */
  private Object toItemId(ListBoxBase<?, Item, ?> list, Item item) {
    if (list.getDataProvider() instanceof ItemDataProvider) {
      return ((ItemDataProvider) list.getDataProvider()).getItemId(item);
    } else {
      return getItemIdByItem(item);
    }
  }


  @Override
  public void setLabelComponent(Component labelComponent) {
    labelSlotController.setLabelComponent(labelComponent);
  }

  @Override
  public void beforeClientResponse(boolean initial) {
    FAbstractComponent.super.beforeClientResponse(initial);
    // The same label generator set again renders each item's current caption and keeps the
    // selection.
    listBoxBase.setItemLabelGenerator(listBoxBase.getItemLabelGenerator());
  }

  @Override
  protected void onAttach(AttachEvent attachEvent) {
    super.onAttach(attachEvent);
    doConnectorOnAttach(attachEvent);
  }

  @Override
  @SuppressWarnings("unchecked")
  protected Object generateModelValue() {
    // Single mode yields one mapped id; multi mode yields an ordered set of ids built from the
    // list box value.
    if (listBoxBase instanceof SingleSelect) {
      return toItemId(listBoxBase, (Item) listBoxBase.getValue());
    } else {
      return ((Collection<Item>) listBoxBase.getValue()).stream()
          .map(val -> toItemId(listBoxBase, val)).collect(
              Collectors.toCollection(LinkedHashSet::new));
    }
  }


  @Override
  protected void setPresentationValue(Object newValue) {
    if (listBoxBase instanceof SingleSelect) {
      // The item is registered in the provider under its id before it is selected, so that
      // toItemId and the label generator can map it back later.
      Item item = getItem(newValue);
      ((ItemDataProvider) listBoxBase.getDataProvider())
          .put(item, newValue);
      ((SingleSelect<?, Item>) (Object) listBoxBase).setValue(
          item);
    } else if (listBoxBase instanceof MultiSelect
        && (newValue instanceof Set)) {
      ((MultiSelect) listBoxBase).setValue(
          (Set<Item>) ((Set<?>) newValue).stream()
              .map(val -> {
                // Each id in the set is resolved to an item and registered the same way; a
                // multi-select value that is not a Set leaves the list box unchanged.
                Item item = getItem(val);
                ((ItemDataProvider) listBoxBase.getDataProvider())
                    .put(item, val);
                return item;
              }).collect(Collectors.toCollection(LinkedHashSet::new)));
    }
  }

  @Override
  protected void onDetach(DetachEvent detachEvent) {
    super.onDetach(detachEvent);
    doConnectorOnDetach(detachEvent);
  }

  @Override
  public Class<Object> getType() {
    return Object.class;
  }

  @Override
  public void setMultiSelect(boolean multiSelect) {
    // Does nothing when the mode is unchanged, which keeps the current list box and its selection.
    if (multiSelect == isMultiSelect()) {
      return;
    }
    //noinspection unchecked
    ListBoxBase<? extends ListBoxBase<?, Item, ?>, Item, ?> newComponent = buildListBox(
        multiSelect);
    List<Element> children = getElement()
        .getChildren().toList();
    int index = children.indexOf(
        listBoxBase.getElement());
    if (index >= 0) {
      // The new list box is inserted at the old one's index before the old one is removed, so it
      // keeps the same position among this element's children.
      getElement().insertChild(index,
          newComponent.getElement());
      listBoxBase.removeFromParent();
    }
    listBoxBase = newComponent;
    // The Select state is updated only after the field already points at the new list box.
    Select.super.setMultiSelect(multiSelect);
  }

  @Override
  public void setContainerDataSource(Container newDataSource) {
    // The provider's item-to-id entries are cleared because they belong to the old container, and
    // then the view is refreshed.
    Select.super.setContainerDataSource(newDataSource);
    ((ItemDataProvider) listBoxBase.getDataProvider()).clear();
    listBoxBase.getDataProvider().refreshAll();
  }

  /**
   * Gets the rows of the select component.
   *
   * @return The rows.
   */
  public int getRows() {
    return rows;
  }

  /**
   * Sets the rows of the select component.
   *
   * <p>
   * The rows defines how much of the items are visible.
   * </p>
   *
   * @param rows The amount of rows.
   */
  public void setRows(int rows) {
    // Negative counts are clamped to zero, which selects the default height.
    if (rows < 0) {
      rows = 0;
    }
    // The component is marked dirty and the height recomputed only when the value actually
    // changes.
    if (this.rows != rows) {
      this.rows = rows;
      markAsDirty();
      applyRows(listBoxBase);
    }
  }


  @Override
  protected void fireEvent(ComponentEvent<?> componentEvent) {
    // Events go through the FAbstractComponent handling, using this component's event bus.
    FAbstractComponent.super.fireEvent(componentEvent, getEventBus());
  }
}
