/*
 * A two-column selection field: the left list shows container items not yet chosen, the right list
 * shows the chosen ones, and the arrow buttons move the highlighted items between them. The shared
 * state is selectedItems, which is keyed by item id. The left list's filter hides its values, and
 * the right list's provider streams them. generateModelValue turns them into the field value, and
 * setPresentationValue rebuilds them from a value. After any change to selectedItems or to the
 * container, refreshDataProviders has to run so that both lists fetch again. The multi-select flag
 * decides the list box types, how selections are read and cleared, and whether the value is one id
 * or a set of ids.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.ItemDataProvider;
import com.vaadin.featurepack.data.ui.FAbstractSelect;
import com.vaadin.featurepack.data.ui.Select;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.featurepack.server.Resource;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.ClickEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.HasSize;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.button.Button;
import com.vaadin.flow.component.button.ButtonVariant;
import com.vaadin.flow.component.customfield.CustomField;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.html.Div;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.listbox.ListBox;
import com.vaadin.flow.component.listbox.ListBoxBase;
import com.vaadin.flow.component.listbox.MultiSelectListBox;
import com.vaadin.flow.data.provider.CallbackDataProvider;
import com.vaadin.flow.data.provider.ConfigurableFilterDataProvider;
import com.vaadin.flow.data.provider.DataProvider;
import com.vaadin.flow.data.selection.MultiSelect;
import com.vaadin.flow.data.selection.SingleSelect;
import com.vaadin.flow.function.SerializablePredicate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * FTwinColSelect component emulates the old TwinColSelect API using Vaadin
 * Flow components underneath.
 */
@CssImport("@vaadin/vaadin-lumo-styles/lumo.css")
public class FTwinColSelect extends CustomField<Object>
        implements FAbstractComponent, Select, HasSizeable {

    /**
     * Fixed width given to each column when no explicit width is set; the CSS variable falls back
     * to 12em.
     */
    private static final String DEFAULT_LIST_WIDTH = "var(--vaadin-field-default-width, 12em)";

    private Div rootLayout;

    /**
     * Handles the component placed in the "label" slot; setLabelComponent delegates to it and then
     * re-applies the current height.
     */
    private final LabelSlotController labelSlotController =
            new LabelSlotController(this, "label");

    private Div leftListLayout;
    private Label leftListLabel;
    private ListBoxBase<?, Item, ?> leftList;
    /**
     * Besides feeding the left list, this provider turns items into ids for both lists through
     * toItemId, so it must exist before any label is generated.
     */
    private ItemDataProvider leftDataProvider;
    /**
     * Filtered view of leftDataProvider whose filter drops every item already held in
     * selectedItems; refreshDataProviders refreshes it.
     */
    private ConfigurableFilterDataProvider<Item, Void, SerializablePredicate<Item>> leftFilterableDataProviderWrapper;

    private Div rightListLayout;
    private Label rightListLabel;
    private ListBoxBase<?, Item, ?> rightList;

    /**
     * Insertion order fixes the order of the right list and of the set built by
     * generateModelValue; keys are item ids as returned by toItemId.
     */
    private Map<Object, Item> selectedItems = new LinkedHashMap<>();

    private Button addButton;
    private Button removeButton;

    /**
     * 0 means no row count was set, and applyRows then falls back to 10 rows.
     */
    private int rows = 10;

    public FTwinColSelect() {
        init();
    }

    public FTwinColSelect(String caption) {
        this();
        setCaption(caption);
    }

    public FTwinColSelect(String caption, Collection<?> options) {
        this();
        setCaption(caption);
        if (options != null) {
            // A null collection leaves the data source untouched.
            setContainerDataSource(new IndexedContainer(options));
        }
    }

    public FTwinColSelect(String caption, Container dataSource) {
        this();
        setCaption(caption);
        setContainerDataSource(dataSource);
    }

    private void init() {
        // Runs before the lists exist, so setMultiSelect skips its rebuild branch and only records
        // the flag that the list builders below read.
        setMultiSelect(true);

        // The left list is built first because buildLeftListBox creates leftDataProvider, which
        // toItemId and the label generators need.
        leftList = buildLeftListBox(isMultiSelect());
        leftListLabel = new Label();
        leftListLabel.setLabelComponent(leftList);
        leftListLayout = createListBoxLayout(leftList, leftListLabel);

        rightList = buildRightListBox(isMultiSelect());
        rightListLabel = new Label();
        rightListLabel.setLabelComponent(rightList);
        rightListLayout = createListBoxLayout(rightList, rightListLabel);

        addButton = new Button(VaadinIcon.CHEVRON_RIGHT_SMALL.create());
        addButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
        addButton.addClickListener(this::onAddClick);
        addButton.setTooltipText("Move selected items to the right");

        removeButton = new Button(VaadinIcon.CHEVRON_LEFT_SMALL.create());
        removeButton.addThemeVariants(ButtonVariant.LUMO_SMALL);
        removeButton.addClickListener(this::onRemoveClick);
        removeButton.setTooltipText("Move selected items to the left");

        Div buttonBar = new Div(addButton, removeButton);
        buttonBar.getStyle()
                .set("display", "flex")
                .set("flex-direction", "column")
                .set("margin-top", "var(--lumo-space-l)");

        rootLayout = new Div(leftListLayout, buttonBar, rightListLayout);
        rootLayout.getStyle()
                .set("display", "flex")
                .set("flex-direction", "row")
                .set("align-items", "stretch")
                .set("gap", "var(--lumo-space-m)");

        add(rootLayout);

        // With rows at 10, each list gets the height calc(var(--lumo-size-m) * 10) and each column
        // gets DEFAULT_LIST_WIDTH.
        applyDefaultWidth();
        applyDefaultHeight();

        // Neither list has a selection yet, so both buttons start disabled.
        updateComponentStates();
    }

    private ListBoxBase<?, Item, ?> buildLeftListBox(boolean isMultiSelect) {
        ListBoxBase<? extends ListBoxBase<?, Item, ?>, Item, ?> list =
                buildListBox(isMultiSelect);
        // The provider gets a supplier instead of a container, so it reads whatever container is
        // current at fetch time, even after setContainerDataSource swaps it.
        leftDataProvider = new ItemDataProvider(
                this::getContainerDataSource);
        leftFilterableDataProviderWrapper = leftDataProvider
                .withConfigurableFilter();
        // The predicate reads selectedItems live and compares Item objects, not ids, so a refresh
        // is enough to hide or show moved items.
        leftFilterableDataProviderWrapper
                .setFilter(item -> !selectedItems
                        .containsValue(item));
        list.setDataProvider(leftFilterableDataProviderWrapper);
        return list;
    }

    private ListBoxBase<?, Item, ?> buildRightListBox(boolean isMultiSelect) {
        ListBoxBase<? extends ListBoxBase<?, Item, ?>, Item, ?> list =
                buildListBox(isMultiSelect);
        // Raw casts adapt the untyped callbacks to DataProvider<Item, Void>. Paging is applied to
        // the map's values: with 5 selected items, offset 2 and limit 50 return the 3rd to 5th
        // items, and the count is the map size.
        DataProvider<Item, Void> dp = (DataProvider) DataProvider.fromCallbacks(
                (CallbackDataProvider.FetchCallback) query -> selectedItems
                        .values().stream().skip(query.getOffset())
                        .limit(query.getLimit()),
                (CallbackDataProvider.CountCallback) query -> selectedItems
                        .size());
        list.setDataProvider(dp);
        return list;
    }

    private ListBoxBase<?, Item, ?> buildListBox(boolean isMultiSelect) {
        // The list type must match the flag: getSelectionForList and deselectAllFromList cast to
        // MultiSelect or SingleSelect on the same flag.
        @SuppressWarnings("unchecked") ListBoxBase<?, Item, ?> box =
                isMultiSelect ? new MultiSelectListBox() : new ListBox();
        // Labels go from item to id to getItemCaption, so they follow the current caption mode and
        // caption property.
        box.setItemLabelGenerator(item -> getItemCaption(toItemId(item)));
        box.getStyle().set("border", "solid 1px var(--lumo-contrast-20pct)")
                .set("border-radius", "var(--lumo-border-radius-m)")
                .set("flex", "1 1 auto")
                .set("overflow", "hidden");
        // Every selection change in either list re-evaluates whether the add and remove buttons
        // are enabled.
        box.addValueChangeListener(event -> updateComponentStates());
        return box;
    }

    private Div createListBoxLayout(ListBoxBase<?, Item, ?> list,
            Label label) {
        Div layout = new Div(label, list);
        // A flex basis of 0 with min-width 0 lets the two columns share the row width equally and
        // shrink below their content.
        layout.getStyle().set("display", "flex")
                .set("flex-direction", "column").set("flex", "1 1 0")
                .set("min-width", "0").set("overflow", "hidden")
                .set("width", DEFAULT_LIST_WIDTH);
        return layout;
    }

    /**
     * Gets the caption of the left column.
     *
     * @return String caption for the left column
     */
    public String getLeftColumnCaption() {
        return leftListLabel.getCaption();
    }

    /**
     * Sets the caption of the left column.
     *
     * @param caption
     *            caption String for the left column.
     */
    public void setLeftColumnCaption(String caption) {
        leftListLabel.setCaption(caption);
    }

    /**
     * Gets the caption of the right column.
     *
     * @return String caption for the right column
     */
    public String getRightColumnCaption() {
        return rightListLabel.getCaption();
    }

    /**
     * Sets the caption of the right column.
     *
     * @param caption
     *            caption String for the right column.
     */
    public void setRightColumnCaption(String caption) {
        rightListLabel.setCaption(caption);
    }

    /**
     * How many rows are visible in the menu.
     *
     * @return the number of rows visible in the menu; 0 means the default
     *         height is used
     */
    public int getRows() {
        return rows;
    }

    /**
     * Sets the number of visible rows in the menu.
     *
     * Negative values are treated as 0, which uses the default height.
     *
     * @param rows
     *            the rows to de displayed
     */
    public void setRows(int rows) {
        // Negative counts are clamped to 0, and applyRows then falls back to 10 rows.
        if (rows < 0) {
            rows = 0;
        }
        // Only a real change re-applies heights; the calc height then replaces any full height
        // that setHeight gave the lists.
        if (this.rows != rows) {
            this.rows = rows;
            markAsDirty();
            applyRows(leftList);
            applyRows(rightList);
        }
    }

    @Override
    public void setHeight(float height, Unit unit) {
        HasSizeable.super.setHeight(height, unit);
        if (height >= 0) {
            // With no caption, icon or error, the lists get the whole height. Otherwise the
            // caption area is subtracted: 300 px with a caption gives calc(300.0px -
            // var(--lumo-space-xl)).
            if (getCaption() == null && getIcon() == null && getComponentError() == null) {
                // nothing is shown above the lists
                rootLayout.setHeight(height, unit);
            } else {
                // leave room for the caption area above the lists
                rootLayout.setHeight("calc(" + height + unit.getSymbol() + " - var(--lumo-space-xl))");
            }
            // Columns and lists stretch to fill the root, so the row count no longer sets their
            // height.
            leftListLayout.setHeightFull();
            rightListLayout.setHeightFull();
            leftList.setHeightFull();
            rightList.setHeightFull();
        } else { // height <0
            // A negative height means undefined: explicit heights are removed and the lists go
            // back to the row-based height.
            applyDefaultHeight();
        }
    }

    @Override
    public void setWidth(float width, Unit unit) {
        HasSizeable.super.setWidth(width, unit);
        // With an explicit width the fixed column widths are dropped so that flex splits the
        // space; a negative width restores DEFAULT_LIST_WIDTH.
        if (width >= 0) {
            leftListLayout.getStyle().remove("width");
            rightListLayout.getStyle().remove("width");
        } else {
            applyDefaultWidth();
        }
    }

    private void applyDefaultHeight() {
        rootLayout.getStyle().remove("height");
        leftListLayout.getStyle().remove("height");
        rightListLayout.getStyle().remove("height");
        applyRows(leftList);
        applyRows(rightList);
    }

    private void applyDefaultWidth() {
        leftListLayout.getStyle().set("width", DEFAULT_LIST_WIDTH);
        rightListLayout.getStyle().set("width", DEFAULT_LIST_WIDTH);
    }

    @Override
    public void setMultiSelect(boolean isMultiSelect) {
        // An unchanged flag returns early and keeps the current lists and their selections.
        if (isMultiSelect == isMultiSelect()) {
            return;
        }
        // Both lists are null during init's first call, and then only the flag is stored.
        if (leftList != null && rightList != null) {
            // Rebuilding also creates a new leftDataProvider and filter wrapper. Highlighted items
            // in the old lists are dropped, while selectedItems is kept, so the right list shows
            // the same chosen items.
            ListBoxBase<? extends ListBoxBase<?, Item, ?>, Item, ?> newLeftList =
                    buildLeftListBox(isMultiSelect);
            leftListLayout.replace(leftList, newLeftList);
            leftList = newLeftList;

            ListBoxBase<? extends ListBoxBase<?, Item, ?>, Item, ?> newRightList =
                    buildRightListBox(isMultiSelect);
            rightListLayout.replace(rightList, newRightList);
            rightList = newRightList;
        }
        // The lists are built from the parameter rather than from isMultiSelect(), so the flag can
        // be stored after they are swapped in.
        Select.super.setMultiSelect(isMultiSelect);
    }

    @Override
    public void setLabelComponent(Component labelComponent) {
        labelSlotController.setLabelComponent(labelComponent);
        // Re-runs setHeight with the current height and unit so the root layout height is computed
        // again.
        setHeight(getFHeight(), getHeightUnits());
    }

    @Override
    public void setContainerDataSource(Container newDataSource) {
        // clear in-memory data and delegates to the generic implementation
        leftDataProvider.clear();
        // Chosen items belonged to the old container, so they are dropped before the new one is
        // set.
        selectedItems.clear();

        Select.super.setContainerDataSource(newDataSource);

        // Both lists then fetch from the new container.
        refreshDataProviders();
    }

    public void setItemCaption(Object itemId, String caption) {
        // Labels are generated from captions, so the lists must fetch again to show the new text.
        getFAbstractSelect().setItemCaption(itemId, caption);
        refreshDataProviders();
    }

    @Override
    public Class<Object> getType() {
        return Object.class;
    }

    @Override
    public boolean removeItem(Object itemId)
            throws UnsupportedOperationException {
        // Changing container items changes what the left list can show, so both lists fetch again;
        // each override below refreshes for the same reason.
        boolean result = Select.super.removeItem(itemId);
        refreshDataProviders();
        return result;
    }

    @Override
    public Object addItem() throws UnsupportedOperationException {
        Object itemId = Select.super.addItem();
        refreshDataProviders();
        return itemId;
    }

    @Override
    public Item addItem(Object itemId) throws UnsupportedOperationException {
        Item item = Select.super.addItem(itemId);
        refreshDataProviders();
        return item;
    }

    @Override
    public void setItemCaptionPropertyId(Object propertyId) {
        Select.super.setItemCaptionPropertyId(propertyId);
        refreshDataProviders();
    }

    @Override
    public void setItemIcon(Object itemId, Resource icon) {
        Select.super.setItemIcon(itemId, icon);
        refreshDataProviders();
    }

    @Override
    public void setItemIconPropertyId(Object propertyId) {
        Select.super.setItemIconPropertyId(propertyId);
        refreshDataProviders();
    }

    @Override
    public void setItemCaptionMode(FAbstractSelect.ItemCaptionMode mode) {
        Select.super.setItemCaptionMode(mode);
        refreshDataProviders();
    }

    private void refreshDataProviders() {
        // Guards calls made before init has built both lists.
        if(this.leftList != null && this.rightList != null) {
            leftFilterableDataProviderWrapper.refreshAll();
            rightList.getDataProvider().refreshAll();
        }
    }

    private void applyRows(HasSize list) {
        // For example, rows = 5 gives the height calc(var(--lumo-size-m) * 5).
        if (getRows() > 0) {
            list.setHeight("calc(var(--lumo-size-m) * " + getRows() + ")");
        } else {
            list.setHeight("calc(var(--lumo-size-m) * 10)"); //default Vaadin value
        }
    }

    private void onAddClick(ClickEvent<Button> event) {
        // Moves the items highlighted in the left list into selectedItems.
        List<Item> items = getSelectionForList(leftList);
        if (items.isEmpty()) {
            return;
        }
        // Keyed by item id, so an item already on the right is overwritten rather than added
        // twice. A single select holds one item, so the new one replaces the old.
        if (!isMultiSelect()) {
            selectedItems.clear();
        }
        items.forEach(item -> selectedItems.put(toItemId(item), item));
        // Clearing the highlight fires the list's value change, which disables the add button.
        deselectAllFromList(leftList);
        // updateValue reads generateModelValue, so selectedItems must already hold the new
        // entries.
        updateValue(); // propagate the new selection to the field value
        // The refresh runs last so the left filter hides the moved items and the right list shows
        // them.
        refreshDataProviders();
    }

    private void onRemoveClick(ClickEvent<Button> event) {
        List<Item> items = getSelectionForList(rightList);
        if (items.isEmpty()) {
            return;
        }
        // Items are removed by id, matching how onAddClick keyed them.
        items.forEach(item -> selectedItems.remove(toItemId(item)));
        deselectAllFromList(rightList);
        updateValue(); // propagate the new selection to the field value
        refreshDataProviders();
    }

    private List<Item> getSelectionForList(ListBoxBase<?, Item, ?> list) {
        ArrayList<Item> items = new ArrayList<>();
        // The casts go through Object because ListBoxBase does not expose the select interfaces;
        // single mode yields at most one item, and an empty list means nothing is highlighted.
        if (!isMultiSelect()) {
            @SuppressWarnings("unchecked") Item val =
                    ((SingleSelect<?, Item>) (Object) list).getValue();
            if (val != null) {
                items.add(val);
            }
        } else {
            @SuppressWarnings("unchecked") Set<Item> val =
                    ((MultiSelect<?, Item>) (Object) list).getValue();
            if (val != null) {
                items.addAll(val);
            }
        }
        return items;
    }

    private void deselectAllFromList(ListBoxBase<?, Item, ?> list) {
        if (isMultiSelect()) {
            ((MultiSelect<?, Item>) (Object) list).deselectAll();
        } else {
            ((SingleSelect<?, Item>) (Object) list).clear();
        }
    }

    private Object toItemId(Item item) {
        // Both lists resolve ids through the left provider, including items shown on the right.
        return leftDataProvider.getItemId(item);
    }
    
    private void updateComponentStates() {
        addButton.setEnabled(!getSelectionForList(leftList).isEmpty());
        removeButton.setEnabled(!getSelectionForList(rightList).isEmpty());
    }

    @Override
    protected Object generateModelValue() {
        // Single select returns the id of the first entry, which is the only one after onAddClick,
        // or null when nothing is chosen.
        if (!isMultiSelect()) {
            if (!selectedItems.isEmpty()) {
                // return first item ID
                return toItemId(selectedItems.values().iterator().next());
            }else {
                return null;
            }
        }
        // multiselect is true - return set of item IDs
        return selectedItems.values().stream().map(this::toItemId)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void setPresentationValue(Object newValue) {
        // Rebuilds selectedItems entirely from the value; a null value leaves nothing chosen.
        selectedItems.clear();
        if (newValue != null) {
            if (isMultiSelect()) {
                // newValue is an instance of Set
                Set<?> ids = (Set<?>) newValue;
                ids.stream()
                    .filter(Objects::nonNull)
                    .map(this::getItem)
                    .forEach(item -> selectedItems.put(toItemId(item), item));
            } else {
                // newValue is a single item ID
                selectedItems.put(newValue, getItem(newValue));
            }
        }
        // Refreshing moves the restored items from the left list to the right one.
        refreshDataProviders();
    }

    @Override
    public void beforeClientResponse(boolean initial) {
        FAbstractComponent.super.beforeClientResponse(initial);
        // The same label generators set again render each item's current caption and keep the
        // lists' selections.
        leftList.setItemLabelGenerator(leftList.getItemLabelGenerator());
        rightList.setItemLabelGenerator(rightList.getItemLabelGenerator());
    }

    @Override
    protected void onAttach(AttachEvent attachEvent) {
        // Connector attach handling runs after Flow's own attach.
        super.onAttach(attachEvent);
        doConnectorOnAttach(attachEvent);
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        // Connector detach handling runs after Flow's own detach.
        doConnectorOnDetach(detachEvent);
    }

    @Override
    protected void fireEvent(ComponentEvent<?> componentEvent) {
        // Events are routed through FAbstractComponent together with this component's own event
        // bus.
        FAbstractComponent.super.fireEvent(componentEvent, getEventBus());
    }

}
