package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.Item;
import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.ui.Select;
import com.vaadin.featurepack.data.util.IndexedContainer;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEventListener;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.contextmenu.MenuItem;
import com.vaadin.flow.component.contextmenu.SubMenu;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.grid.ColumnReorderEvent;
import com.vaadin.flow.component.grid.ColumnResizeEvent;
import com.vaadin.flow.component.grid.Grid;
import com.vaadin.flow.component.grid.GridSortOrder;
import com.vaadin.flow.component.grid.ItemClickEvent;
import com.vaadin.flow.component.html.Span;
import com.vaadin.flow.component.icon.VaadinIcon;
import com.vaadin.flow.component.menubar.MenuBar;
import com.vaadin.flow.component.menubar.MenuBarVariant;
import com.vaadin.flow.component.shared.Tooltip;
import com.vaadin.flow.data.binder.Binder;
import com.vaadin.flow.data.binder.ValueContext;
import com.vaadin.flow.data.converter.Converter;
import com.vaadin.flow.data.provider.AbstractBackEndDataProvider;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.data.provider.SortDirection;
import com.vaadin.flow.data.selection.SelectionListener;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.dom.Style;
import com.vaadin.flow.function.SerializableFunction;
import com.vaadin.flow.internal.ReflectTools;
import com.vaadin.flow.shared.Registration;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

@Tag("div")
@CssImport(value = "@vaadin/vaadin-lumo-styles/lumo.css")
public class Table extends AbstractComponentContainer implements Select, HasValue {

    private static final String V_CAPTION = "v-caption";
    private static final String V_CAPTIONTEXT = "v-captiontext";
    private static final String V_TABLE = "v-table";
    private static final String V_TABLE_COLUMN_COLLAPSING_MENU = "v-table-column-collapsing-menu";
    private final Grid<Item> grid;
    private boolean readOnly = false;
    private boolean selectable = false;
    private boolean updatingMultiSelect = false;
    private boolean sortEnabled = true;
    private boolean hasDefinedHeight = false;
    private int pageLength = 15;
    // row and non-row heights used for the grid height until measured in the browser
    private int approximateRowHeightInPixels = 36;
    private int approximateNonRowHeightInPixels = 56;

    /**
     * For compatibility purposes.
     */
    @FunctionalInterface
    public interface CellStyleGenerator extends Serializable {

        String getStyle(Table source, Object itemId, Object propertyId);

    }

    /**
     * Type and default value of a column.
     *
     * @param type The expected property type for the column.
     * @param defaultValue Use null if none is set.
     * @param <PROPERTY_TYPE> The expected property type for the column
     */
    private record ColumnSettings<PROPERTY_TYPE>(Class<PROPERTY_TYPE> type, Object defaultValue) implements Serializable {

    }

    /**
     * Old value of the event that emptied the selection during a mode switch. It is kept until the
     * switch ends, so that the refilling event reports it to every listener.
     */
    transient Object oldValueWhileUpdatingMultiSelect;
    /**
     * Insertion order is kept so that listeners are registered again in their original order after
     * a mode switch.
     */
    private final Map<HasValue.ValueChangeListener, Registration> valueChangeListeners = new LinkedHashMap<>();
    private final Map<String, ColumnSettings<?>> columnSettingsMap;
    private final Map<String, Converter<String, Object>> propertyValueConverters;
    private Component captionComponent;
    /**
     * Maps each listened property to its item id so that a change refreshes the right row.
     */
    private final Map<Property<?>, Object> currentPropertiesToListenWithItemIds = new HashMap<>();
    private Object sortContainerPropertyId;
    private boolean sortAscending;
    private Registration selectionListenerRegistration;
    private Registration dimensionListenerRegistration;
    private boolean requiredIndicatorVisible;
    private boolean columnCollapsingAllowed;
    private MenuBar columnCollapsingMenuBar;
    private final List<String> nonCollapsibleColumns;
    private LinkedList<Object> visibleColumns = new LinkedList<>();

    /**
     * Backs the grid with the bound Container. It remembers which item id each fetched Item came
     * from, because the grid only hands back Item objects (selection, style, tooltip and click
     * callbacks).
     */
    class TableDataProvider extends AbstractBackEndDataProvider<Item, Void> {

        Map<Item, Object> itemToItemIdMap = new HashMap<>();

        public TableDataProvider() {
        }

        /**
         * Only the rows of the requested page carry property listeners. Those of the previous
         * fetch are dropped first, so a value change refreshes a row only while it is in the last
         * fetched range.
         */
        @Override
        protected Stream<Item> fetchFromBackEnd(Query<Item, Void> query) {
            clearPropertyListeners();
            List<Object> itemIds = null;
            Container container = getContainerDataSource();
            // Indexed containers are asked for the range directly. Other containers are walked
            // from the start and skip the offset, e.g. offset 50, limit 50 reads ids 0–99 to
            // return 50–99.
            if (container instanceof Container.Indexed indexed) {
                itemIds = (List<Object>) indexed.getItemIds(query.getOffset(), query.getLimit());
            } else {
                itemIds = container.getItemIds().stream()
                        .skip(query.getOffset())
                        .limit(query.getLimit())
                        .collect(Collectors.toList());
            }
            updatePropertyListeners(itemIds);
            return itemIds.stream().map(id -> {
                Item item = getContainerDataSource().getItem(id);
                itemToItemIdMap.put(item, id);
                return item;
            });
        }

        /**
         * Ignores the query and always reports the full container size.
         */
        @Override
        protected int sizeInBackEnd(Query<Item, Void> query) {
            return getContainerDataSource().size();
        }

        public Object getItemId(Item item) {
            return itemToItemIdMap.get(item);
        }

        public void clear() {
            itemToItemIdMap.clear();
        }

        public void put(Item item, Object itemId) {
            itemToItemIdMap.put(item, itemId);
        }
    }



    public Table() {
        // Components creation
        grid = new Grid();
        // The random id is what the caption's "for" attribute points to.
        grid.setId(UUID.randomUUID().toString());
        grid.addClassNames(V_TABLE);
        grid.addSortListener(sortEvent -> {
            // Only browser-initiated sorts are handled here. Sorts started on the server come
            // through sort(Object[], boolean[]).
            if (sortEvent.isFromClient()) {
                // An empty sort order, when sorting is cleared in the browser, leaves the id null,
                // so the final sort() returns without touching the container.
                sortAscending = !sortEvent.getSortOrder().isEmpty() &&
                        sortEvent.getSortOrder().get(0).getDirection() == SortDirection.ASCENDING;
                sortContainerPropertyId = Optional.ofNullable(sortEvent.getSortOrder())
                        .orElseGet(Collections::emptyList)
                        .stream()
                        .findFirst()
                        .map(GridSortOrder::getSorted)
                        .map(Grid.Column::getKey)
                        .orElse(null);
                sort();
            }
        });
        // The provider must be set before the data source, because setContainerDataSource
        // refreshes through it.
        grid.setDataProvider(new TableDataProvider());
        setContainerDataSource(null);
        columnSettingsMap = new HashMap<>();
        propertyValueConverters = new HashMap<>();
        nonCollapsibleColumns = new ArrayList<>();
        sortAscending = true; // default until set otherwise

        // Add grid to this
        addComponent(grid);
        // Lets the absolutely positioned column menu anchor to the table.
        getStyle().setPosition(Style.Position.RELATIVE);

        // Bind abstract select to this
        getFAbstractSelect();
        refreshItemSelectable();
        // Structural container changes re-fetch every row.
        addItemSetChangeListener((e) -> grid.getDataProvider().refreshAll());
        addPropertySetChangeListener((e) -> grid.getDataProvider().refreshAll());
        setPageLength(pageLength);
        setupSelectionListener();
    }

    public Table(String captionText) {
        this();
        setCaption(captionText);
    }

    /**
     * Replaces any previous caption. Each call gives the caption a new random id, which is linked
     * to the grid through "labelledBy" and back through "for".
     */
    @Override
    public void setLabelComponent(Component labelComponent) {
        if (captionComponent != null) {
            removeComponent(captionComponent);
        }
        captionComponent = labelComponent;
        if (captionComponent instanceof Span captionSpan) {
            captionSpan.addClassNames(V_CAPTION);
            captionSpan.getChildren().filter(child -> child instanceof Span).findFirst()
                    .ifPresent(child -> ((Span) child).addClassNames(V_CAPTIONTEXT));
        }
        addComponentAsFirst(captionComponent);
        String captionId = UUID.randomUUID().toString();
        captionComponent.setId(captionId);
        grid.getElement().setAttribute("labelledBy", captionId);
        grid.getId().ifPresent(gridId -> captionComponent.getElement().setAttribute("for", gridId));
    }

    /**
     * Each container property gets a column before the visible columns are set, because
     * setVisibleColumns rejects ids without a column. A null source is replaced by an empty
     * IndexedContainer.
     */
    @Override
    public void setContainerDataSource(Container newDataSource) {
        newDataSource = prepareNewDataSource(newDataSource);
        setVisibleColumns(newDataSource.getContainerPropertyIds().toArray());
        Select.super.setContainerDataSource(newDataSource);
    }

    /**
     * A null visibleIds hides every column.
     */
    public void setContainerDataSource(Container newDataSource, Collection<?> visibleIds) {
        newDataSource = prepareNewDataSource(newDataSource);
        setVisibleColumns(visibleIds != null ? visibleIds.toArray() : new Object[0]);
        Select.super.setContainerDataSource(newDataSource);
    }

    private Container prepareNewDataSource(Container newDataSource) {
        if (newDataSource == null) {
            newDataSource = new IndexedContainer();
        }
        for (Object propId : newDataSource.getContainerPropertyIds()) {
            addContainerProperty(propertyIdToColumnKey(propId), newDataSource.getType(propId), null);
        }
        return newDataSource;
    }

    /**
     * Sets the width of a column in pixels. A negative width makes the column
     * size itself automatically.
     */
    public void setColumnWidth(Object propertyId, int width) {
        Grid.Column<Item> column = grid.getColumnByKey(propertyIdToColumnKey(propertyId));
        if (column != null) {
            if (width < 0) {
                column.setAutoWidth(true);
                column.setFlexGrow(1);
                column.setWidth(null);
            } else {
                column.setAutoWidth(false);
                column.setFlexGrow(0);
                column.setWidth("%dpx".formatted(width));
            }
        }
    }

    /**
     * Returns -1 when no width is set. The numeric part is cast to int whatever the unit, e.g.
     * "120px" gives 120.
     */
    public int getColumnWidth(Object propertyId) {
        Grid.Column<Item> column = grid.getColumnByKey(propertyIdToColumnKey(propertyId));
        if (column != null && column.getWidth() != null && !column.getWidth().isEmpty()) {
            return (int) Unit.getSize(column.getWidth());
        }
        return -1;
    }

    /**
     * Set a per-cell style generator for the table.
     * <p>
     * Use {@code v-table-cell-content-[style name]} selector to style cells in
     * CSS.
     * </p>
     *
     * @param cellStyleGenerator the generator to use
     */
    public void setCellStyleGenerator(CellStyleGenerator cellStyleGenerator) {
        grid.getColumns().forEach(column -> {
            column.setPartNameGenerator(rowItem -> {
                Object itemId = toItemId(rowItem);
                String styleName = cellStyleGenerator.getStyle(this, itemId, column.getKey());
                if (styleName != null) {
                    return "v-table-cell-content-" + styleName;
                }
                return null;
            });
        });
    }

    public void setPartNameGenerator(SerializableFunction<Item, String> partNameGenerator) {
        grid.setPartNameGenerator(partNameGenerator);
    }

    /**
     * Set the item description generator which generates tooltips for cells and
     * rows in the Table.
     *
     * @param generator the {@link ItemDescriptionGenerator} to use
     */
    public void setItemDescriptionGenerator(final ItemDescriptionGenerator generator) {
        grid.getColumns().forEach(column -> {
            column.setTooltipGenerator(rowItem -> {
                Object itemId = toItemId(rowItem);
                return generator.generateDescription(this, itemId, column.getKey());
            });
        });
        applyTooltipHtmlSupport();
    }

    /**
     * Replaces the tooltip renderer so that generated descriptions are inserted as HTML rather
     * than text. An undefined description clears the tooltip. Without a tooltip child on the grid
     * nothing is changed.
     */
    private void applyTooltipHtmlSupport() {
        Element tooltipElement = grid.getElement().getChildren()
                .filter((child) -> Objects.equals(child.getAttribute("slot"), "tooltip"))
                .findFirst().orElse(null);
        if (tooltipElement == null) {
            return;
        }
        tooltipElement.executeJs(
                "function htmlTooltipRenderer(root) {\n" +
                        "      var contentInHTML = this.generator(this.context);\n" +
                        "      if (contentInHTML !== undefined) {\n" +
                        "          root.innerHTML = contentInHTML;\n" +
                        "      } else {\n" +
                        "          root.textContent = \"\";\n" +
                        "      }\n" +
                        "  };\n" +
                        "this._renderer = htmlTooltipRenderer.bind(this);\n");
    }

    public void setTooltipPosition(Tooltip.TooltipPosition position) {
        String expression = "this.querySelector('vaadin-tooltip').position = '%s';".formatted(position.getPosition());
        grid.getElement().executeJs(expression);
    }

    /**
     * Set the selectable property for the Table. Tables are not selectable by
     * default.
     */
    public void setSelectable(boolean selectable) {
        // The provider is only refreshed when the change can alter the rule. Turning selection on
        // while read-only changes nothing.
        boolean selectableChanged = this.selectable != selectable;
        this.selectable = selectable;

        if (!selectableChanged) {
            return;
        }

        if (!selectable || !isReadOnly()) {
            refreshItemSelectable();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }


    /**
     * Negative lengths are ignored. 0 shows every row. The grid height is derived from the page
     * length only while no explicit height was set through setHeight.
     */
    public void setPageLength(int pageLength) {
        if (pageLength < 0) {
            return;
        }

        this.pageLength = pageLength;
        if (pageLength == 0) {
            // A page length of 0 shows all rows
            grid.setPageSize(214748364);
            if (!hasDefinedHeight) {
                grid.setHeightFull();
                grid.setAllRowsVisible(true);
            }
        } else {
            // Resetting the page size on the grid is skipped when it is unchanged.
            if (grid.getPageSize() != pageLength) {
                grid.setPageSize(pageLength);
            }
            grid.setAllRowsVisible(false);
            if (!hasDefinedHeight) {
                grid.setHeight(getGridHeightForPageLength(pageLength));
            }
        }
    }

    public int getPageLength() {
        return pageLength;
    }

    /**
     * Is the user allowed to sort the Table by clicking on column headers ?
     *
     * @return true if sorting is allowed
     */
    public boolean isSortEnabled() {
        return sortEnabled;
    }

    /**
     * Set whether the user is allowed to sort the Table by clicking on column
     * headers. The default is true. This does not affect what sorting methods
     * are enabled on the data model.
     * <p>
     * Setting this to false will not change the actual Property sort ordering
     * that is in action.
     * </p>
     *
     * @param sortEnabled
     */
    public void setSortEnabled(boolean sortEnabled) {
        if (this.sortEnabled == sortEnabled) {
            return;
        }

        this.sortEnabled = sortEnabled;
        grid.getColumns().forEach(col -> col.setSortable(sortEnabled));
    }

    /**
     * Sorts the table. The sort is done by sorting the used Container's
     * properties.
     *
     * @see Container.Sortable#sort(Object[], boolean[])
     */
    public void sort() {
        if (getSortContainerPropertyId() == null) {
            return;
        }
        sort(new Object[]{sortContainerPropertyId}, new boolean[]{sortAscending});
    }

    /**
     * Sorts the table. The sort is done by sorting the used Container's
     * properties.
     *
     * @param propertyId the property ids to sort by
     * @param ascending  order of sorting for each property id
     */
    public void sort(Object[] propertyId, boolean[] ascending) {
        if (propertyId == null || ascending == null || propertyId.length != ascending.length) {
            throw new IllegalArgumentException("Invalid arguments to sort");
        } else if (propertyId.length > 0) {
            sortAscending = ascending[0];
            sortContainerPropertyId = propertyId[0];
            List<GridSortOrder<Item>> sortOrders = IntStream.range(0, propertyId.length)
                    .boxed()
                    .map(idx -> {
                        String columnKey = propertyIdToColumnKey(propertyId[idx]);
                        SortDirection direction = ascending[idx] ? SortDirection.ASCENDING : SortDirection.DESCENDING;
                        return new GridSortOrder<>(grid.getColumnByKey(columnKey), direction);
                    }).toList();
            ((Container.Sortable) getContainerDataSource()).sort(propertyId, ascending);
            grid.getDataProvider().refreshAll();
            // Updates the header sort arrows to match the server-side sort.
            doUpdateClientSideSorterIndicators(sortOrders);
        } else {
            sortAscending = true;
            sortContainerPropertyId = null;
        }
    }

    /**
     * Calls the grid's non-public updateClientSideSorterIndicators method by reflection.
     * Reflection failures are rethrown unchecked.
     */
    private void doUpdateClientSideSorterIndicators(List<GridSortOrder<Item>> sortOrders) {
        try {
            Method method = ReflectTools.findMethod(grid.getClass(), "updateClientSideSorterIndicators", List.class);
            method.setAccessible(true);
            method.invoke(grid, sortOrders);
        } catch (IllegalAccessException | InvocationTargetException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Gets the current sort order.
     *
     * @return ascending True if sorting is in ascending order
     * @see #setSortAscending(boolean)
     */
    public boolean isSortAscending() {
        return sortAscending;
    }

    /**
     * Sets the current sort order (the default is <code>true</code> ==
     * <code>ascending</code>). If the order changes, the table is sorted again.
     *
     * @param ascending The sort order used when sorting the table
     * @see #sort()
     */
    public void setSortAscending(boolean ascending) {
        if (sortAscending != ascending) {
            sortAscending = ascending;
            sort();
        }
    }

    /**
     * Gets the current sort order property id.
     *
     * @return propertyId of the sort order property, null if not sorted
     */
    public Object getSortContainerPropertyId() {
        return sortContainerPropertyId;
    }

    /**
     * Sets the currently sorted column property id. Sorting is done by
     * modifying the Container given by {@link #getContainerDataSource() } and is
     * thus conditional on {@link Container.Sortable#sort(java.lang.Object[], boolean[]) }
     * being supported by the <code>Container</code>.
     */
    public void setSortContainerPropertyId(Object propertyId) {
        sortContainerPropertyId = propertyId;
        sort();
    }


    /**
     * Returns true if the table has no value. In single selection mode this is
     * equivalent to <code>getValue() == null</code>. In multiselect mode
     * <code>getValue().isEmpty()</code> is used. In no select mode the method
     * always returns true.
     *
     * @return True if there is no selection
     */
    @Override
    public boolean isEmpty() {
        Object value = getValue();
        if (value == null) {
            return true;
        } else if (value instanceof Collection<?> collection) {
            return collection.isEmpty();
        } else {
            return false;
        }
    }


    @Override
    public void setReadOnly(boolean readOnly) {
        // The provider is only refreshed when the change can alter the rule. Leaving read-only on
        // a non-selectable table changes nothing.
        boolean readOnlyChanged = this.readOnly != readOnly;
        this.readOnly = readOnly;

        if (!readOnlyChanged) {
            return;
        }

        if (readOnly || isSelectable()) {
            refreshItemSelectable();
        }
    }

    @Override
    public boolean isReadOnly() {
        return readOnly;
    }

    @Override
    public void setRequiredIndicatorVisible(boolean requiredIndicatorVisible) {
        this.requiredIndicatorVisible = requiredIndicatorVisible;
        getElement().setAttribute("required", requiredIndicatorVisible);
    }

    @Override
    public boolean isRequiredIndicatorVisible() {
        return requiredIndicatorVisible;
    }


    /**
     * Sets whether column reordering is allowed. Default is false.
     *
     * @param columnReorderingAllowed
     */
    public void setColumnReorderingAllowed(boolean columnReorderingAllowed) {
        grid.setColumnReorderingAllowed(columnReorderingAllowed);
    }

    /**
     * Checks if table columns can be reordered. Default is false.
     *
     * @return true reordering allowed, otherwise false
     */
    public boolean isColumnReorderingAllowed() {
        return grid.isColumnReorderingAllowed();
    }

    /**
     * Returns an array containing the headers of the visible columns.
     *
     * @return the array of headers
     */
    public String[] getColumnHeaders() {
        Object[] visibleColumns = getVisibleColumns();
        String[] headers = new String[visibleColumns.length];

        int i = 0;
        for (final Object propertyId : visibleColumns) {
            headers[i++] = getColumnHeader(propertyId);
        }

        return headers;
    }

    /**
     * Set the column headers array.
     *
     * @param columnHeaders the Array of new column headers.
     * @throws IllegalArgumentException in case the argument length is not the same as the visible column count
     */
    public void setColumnHeaders(String... columnHeaders) {
        Object[] visibleColumns = getVisibleColumns();
        if (columnHeaders.length != visibleColumns.length) {
            throw new IllegalArgumentException("The length of the headers array must match the number of visible columns");
        }
        int index = 0;
        for (final Object propertyId : visibleColumns) {
            Grid.Column<Item> column = grid.getColumnByKey(propertyIdToColumnKey(propertyId));
            column.setHeader(columnHeaders[index++]);
        }
    }

    /**
     * Gets the header of the column
     *
     * @param propertyId the propertyId identifying the column
     * @return the column header
     */
    public String getColumnHeader(Object propertyId) {
        Grid.Column<Item> column = grid.getColumnByKey(propertyIdToColumnKey(propertyId));
        if (column == null) {
            return propertyId.toString();
        }
        String header = column.getHeaderText();
        if (header == null) {
            header = propertyId.toString();
        }
        return header;
    }

    /*
     * Selected value or values.
     */
    @Override
    public Object getValue() {
        switch (grid.getSelectionMode()) {
            case SINGLE -> {
                return grid.getSelectedItems().isEmpty() ? null : toItemId(grid.getSelectedItems().iterator().next());
            }
            case MULTI -> {
                return grid.getSelectedItems().stream()
                        .map(this::toItemId)
                        .collect(Collectors.toCollection(LinkedHashSet::new));
            }
            case NONE -> {
                return null;
            }
        }
        // should never happen
        throw new MatchException(null, null);
    }

    /**
     * A non-null height counts as explicit and stops setPageLength from overriding the grid
     * height.
     */
    @Override
    public void setHeight(String height) {
        hasDefinedHeight = (height != null);
        super.setHeight(height);
    }

    @Override
    public void setHeight(float height, Unit unit) {
        // A negative size counts as undefined, so page-length sizing applies again.
        hasDefinedHeight = (height >= 0);
        super.setHeight(height, unit);
    }

    /**
     * Wraps the listener so that a selection-mode switch reaches it as one event. While
     * updatingMultiSelect is set, the step that empties the selection is swallowed and its old
     * value kept. The step that refills it is then reported with that kept old value. Outside a
     * switch, events pass through unchanged.
     */
    @Override
    public Registration addValueChangeListener(HasValue.ValueChangeListener valueChangeListener) {
        HasValue.ValueChangeListener modifiedListener = event -> {
            if (updatingMultiSelect) {
                // transform null selection to non-null selection in case we
                // are in the middle of a setMultiSelect call
                if (!isValueEmpty(event.getOldValue()) && isValueEmpty(event.getValue())) {
                    // when old value has something selected, but the current
                    // value is not anymore then we record the old value
                    oldValueWhileUpdatingMultiSelect = event.getOldValue();
                } else if (oldValueWhileUpdatingMultiSelect != null
                        && isValueEmpty(event.getOldValue())
                        && !isValueEmpty(event.getValue())) {
                    // when we had an old value which has nothing selected and a
                    // new value has something selected depending on the
                    // multiselect mode we will report the old value to the
                    // user, who will see that we simply changed selection mode.
                    HasValue.ValueChangeEvent<Object> modifiedEvent = new HasValue.ValueChangeEvent<Object>() {
                        @Override
                        public HasValue<?, Object> getHasValue() {
                            return Table.this;
                        }

                        @Override
                        public boolean isFromClient() {
                            return event.isFromClient();
                        }

                        @Override
                        public Object getOldValue() {
                            return oldValueWhileUpdatingMultiSelect;
                        }

                        @Override
                        public Object getValue() {
                            return event.getValue();
                        }
                    };
                    valueChangeListener.valueChanged(modifiedEvent);
                }
            } else {
                valueChangeListener.valueChanged(event);
            }
        };

        // The wrapper is attached to the selection model of the current mode only, so it has to be
        // registered again after every mode change (see refreshValueChangeListeners).
        Registration registration = isMultiSelect() ? grid.asMultiSelect().addValueChangeListener(modifiedListener)
                : grid.asSingleSelect().addValueChangeListener(modifiedListener);

        // overrides remove with custom remove to update the cache
        Registration modifiedRegistration = () -> {
            valueChangeListeners.remove(valueChangeListener);
            registration.remove();
        };

        valueChangeListeners.put(valueChangeListener, modifiedRegistration);
        return modifiedRegistration;
    }

    /**
     * Re-attaches every known listener to the selection model of the new mode. Keys and
     * registrations are copied first because each Registration.remove() also removes its entry
     * from valueChangeListeners while it is being read.
     */
    private void refreshValueChangeListeners() {
        // cache current key set
        final List<HasValue.ValueChangeListener> listeners = new ArrayList<>(valueChangeListeners.keySet());
        // remove cached registrations
        new ArrayList<>(valueChangeListeners.values()).stream().filter(Objects::nonNull).forEach(Registration::remove);
        // add listeners again with new Registration
        listeners.forEach(this::addValueChangeListener);
    }

    /**
     * Programmatically set the value.
     *
     * @param value the new value to set. Use a Collection for multiselect mode, otherwise an item id.
     */
    @Override
    public void setValue(Object value) {
        if (value == null) {
            grid.deselectAll();
            return;
        }
        switch (grid.getSelectionMode()) {
            case SINGLE -> {
                if (value instanceof Collection<?> collection) {
                    if (collection.isEmpty()) {
                        grid.deselectAll();
                        return;
                    }
                    value = collection.iterator().next();
                }
                Item item = getItem(value);
                ((TableDataProvider) grid.getDataProvider()).put(item, value);
                grid.select(item);
            }
            case MULTI -> {
                Stream<?> valueStream;
                if (value instanceof Collection<?> collection) {
                    valueStream = collection.stream();
                } else {
                    valueStream = Stream.of(value);
                }
                grid.asMultiSelect().setValue(valueStream.map(val -> {
                    final Item item = getItem(val);
                    ((TableDataProvider) grid.getDataProvider()).put(item, val);
                    return item;
                }).collect(Collectors.toCollection(LinkedHashSet::new)));
            }
            default -> {
            }
        }
    }

    /**
     * Switching mode keeps the selection: the value is read in the old mode and written back,
     * converted, in the new one. The order matters. The value must be read before
     * setSelectionMode, and listeners must be refreshed before refreshValue so that they see the
     * restoring change.
     */
    @Override
    public void setMultiSelect(boolean multiSelect) {
        if (multiSelect == isMultiSelect()) {
            return;
        }
        updatingMultiSelect = true;
        try {
            Object value = getValue();
            grid.setSelectionMode(multiSelect ? Grid.SelectionMode.MULTI : Grid.SelectionMode.SINGLE);
            getFAbstractSelect().setMultiSelect(multiSelect);
            refreshValueChangeListeners();
            refreshValue(value, multiSelect);
        } finally {
            updatingMultiSelect = false;
            oldValueWhileUpdatingMultiSelect = null;
        }

        // A Table with no SelectionListener will not send the
        // client-side selections to the server.
        // Thus we need to register it again for the new selection mode.
        Optional.ofNullable(selectionListenerRegistration).ifPresent(Registration::remove);
        setupSelectionListener();
        grid.getDataProvider().refreshAll();
    }

    /**
     * Mirrors grid selections into the select state. In NONE mode nothing is registered.
     */
    private void setupSelectionListener() {
        if (grid.getSelectionMode() != Grid.SelectionMode.NONE) {
            selectionListenerRegistration = grid.addSelectionListener(event -> {
                getFAbstractSelect().setValue(getValue());
            });
        }
    }


    public boolean isColumnCollapsed(Object propertyId) {
        Grid.Column<Item> col = grid.getColumnByKey(propertyIdToColumnKey(propertyId));
        return (col != null) && !col.isVisible();
    }

    /**
     * Making a column non-collapsible also shows it, because it would otherwise stay hidden with
     * no menu entry.
     */
    public void setColumnCollapsible(Object propertyId, boolean collapsible) {
        final String columnKey = propertyIdToColumnKey(propertyId);
        if (collapsible) {
            nonCollapsibleColumns.removeIf(columnKey::equals);
        } else {
            nonCollapsibleColumns.add(columnKey);
            setColumnVisibility(columnKey, true);
        }
        if (columnCollapsingAllowed) { // refresh
            createColumnCollapsingMenuItems(columnCollapsingMenuBar);
        }
    }

    public boolean isColumnCollapsible(Object propertyId) {
        return !nonCollapsibleColumns.contains(propertyIdToColumnKey(propertyId));
    }

    /**
     * Checks run in order: collapsing allowed, then collapsible, then the property exists. The
     * menu is rebuilt so that its check marks follow the change.
     */
    public void setColumnCollapsed(Object propertyId, boolean collapsed) throws IllegalStateException {
        final String columnKey = propertyIdToColumnKey(propertyId);
        if (!isColumnCollapsingAllowed()) {
            throw new IllegalStateException("Column collapsing not allowed!");
        }

        if (collapsed && nonCollapsibleColumns.contains(columnKey)) {
            throw new IllegalStateException("The column is noncollapsible!");
        }

        if (!getContainerPropertyIds().contains(columnKey)) {
            throw new IllegalArgumentException("Property '" + propertyId +
                    "' was not found in the container");
        }

        setColumnVisibility(columnKey, !collapsed);
        createColumnCollapsingMenuItems(columnCollapsingMenuBar);
    }


    /**
     * Sets the collapsing of columns allowed. This also shows/hides the toggle
     * for collapsing columns.
     *
     * @param columnCollapsingAllowed true if collapsing should be allowed
     */
    public void setColumnCollapsingAllowed(boolean columnCollapsingAllowed) {
        this.columnCollapsingAllowed = columnCollapsingAllowed;
        if (columnCollapsingMenuBar != null) {
            remove(columnCollapsingMenuBar);
        }

        if (columnCollapsingAllowed) {
            columnCollapsingMenuBar = getColumnSelector();
            add(columnCollapsingMenuBar);
        }
    }

    public boolean isColumnCollapsingAllowed() {
        return columnCollapsingAllowed;
    }



    @Override
    public Class<?> getType() {
        return getFAbstractSelect().getType();
    }

    /**
     * Absolute positioning is anchored by the RELATIVE position set on the table in the
     * constructor.
     */
    private MenuBar getColumnSelector() {
        MenuBar menuBar = new MenuBar();
        menuBar.addClassName(V_TABLE_COLUMN_COLLAPSING_MENU);
        menuBar.addThemeVariants(MenuBarVariant.LUMO_TERTIARY_INLINE, MenuBarVariant.LUMO_SMALL);
        menuBar.getStyle().setPosition(Style.Position.ABSOLUTE);
        menuBar.getStyle().setRight("16px");
        menuBar.getStyle().setTop("0");
        menuBar.getStyle().setTransform("translateY(100%) translateX(10%)");
        createColumnCollapsingMenuItems(menuBar);
        return menuBar;
    }

    /**
     * Rebuilt from scratch each time. Only visible, collapsible columns get an entry. A header
     * component with a label supplies the entry text instead of the header text.
     */
    private void createColumnCollapsingMenuItems(MenuBar menuBar) {
        menuBar.removeAll();
        final MenuItem toggleVisibility = menuBar.addItem(VaadinIcon.COG.create());
        final SubMenu submenu = toggleVisibility.getSubMenu();
        for (final Object gridColumnKey : getVisibleColumns()) {
            Grid.Column<Item> gridColumn = grid.getColumnByKey(propertyIdToColumnKey(gridColumnKey));
            boolean collapsingAllowed = !nonCollapsibleColumns.contains(gridColumn.getKey());
            if (collapsingAllowed) {
                String headerText = gridColumn.getHeaderText();
                if (gridColumn.getHeaderComponent() instanceof HasLabel hasLabel) {
                    headerText = hasLabel.getLabel();
                }
                final MenuItem item = submenu.addItem(headerText);
                item.setCheckable(true);
                item.setChecked(gridColumn.isVisible());
                item.addClickListener(clickEvent -> gridColumn.setVisible(item.isChecked()));
            }
        }
    }


    public Object[] getVisibleColumns() {
        if (visibleColumns == null) {
            return null;
        }
        return visibleColumns.toArray();
    }

    /**
     * @param visibleColumns Ordered array of visible property ID's
     */
    public void setVisibleColumns(Object... visibleColumns) {
        if (visibleColumns == null) {
            throw new NullPointerException("Can not set visible columns to null value");
        }

        LinkedHashMap<String, Grid.Column<Item>> orderedColumnsMap = new LinkedHashMap<>();
        for (final Object visibleColumn : visibleColumns) {
            if (visibleColumn == null) {
                throw new NullPointerException("Ids must be non-nulls");
            }
            final String visibleColumnKey = propertyIdToColumnKey(visibleColumn);
            Grid.Column<Item> gridCol = grid.getColumnByKey(visibleColumnKey);
            if (gridCol == null) {
                throw new IllegalArgumentException("Ids must exist in the Container " + visibleColumnKey);
            }
            if (orderedColumnsMap.containsKey(visibleColumnKey)) {
                throw new IllegalArgumentException("Ids must be unique, duplicate id: " + visibleColumnKey);
            }
            orderedColumnsMap.put(visibleColumnKey, gridCol);
            // A column hidden for not being listed shows again; a listed one that is hidden is collapsed.
            if (!this.visibleColumns.contains(visibleColumn) && !this.visibleColumns.contains(visibleColumnKey)) {
                gridCol.setVisible(true);
            }
        }
        this.visibleColumns = new LinkedList<>(orderedColumnsMap.keySet());

        // Add non visible columns at the end and set them hidden
        grid.getColumns().stream().filter(col -> !orderedColumnsMap.containsKey(col.getKey())).forEach(col -> {
            col.setVisible(false);
            orderedColumnsMap.put(col.getKey(), col);
        });

        // Refresh order of the columns
        grid.setColumnOrder(new ArrayList<>(orderedColumnsMap.values()));

        if (columnCollapsingAllowed) { // Refresh the menu
            createColumnCollapsingMenuItems(columnCollapsingMenuBar);
        }
    }

    /**
     * Set a converter based on propertyId. May be null
     * to remove a previous value.
     *
     * @param propertyId
     * @param converter may be null
     * @param <PROPERTY_TYPE> the targeted property type
     */
    public <PROPERTY_TYPE> void setConverter(Object propertyId, Converter<String, PROPERTY_TYPE> converter) {
        final String columnKey = propertyIdToColumnKey(propertyId);
        if (!getContainerPropertyIds().contains(columnKey)) {
            throw new IllegalArgumentException("PropertyId " + columnKey + " must be in the container");
        }
        propertyValueConverters.put(columnKey, (Converter<String, Object>) converter);
        grid.getDataCommunicator().reset(); // flush
    }

    protected boolean hasConverter(Object propertyId) {
        final String columnKey = propertyIdToColumnKey(propertyId);
        return propertyValueConverters.containsKey(columnKey);
    }

    public Converter<String, Object> getConverter(Object propertyId) {
        final String columnKey = propertyIdToColumnKey(propertyId);
        return propertyValueConverters.get(columnKey);
    }



    @Override
    public Class<?> getType(Object propertyId) {
        // Only properties added through addContainerProperty have settings, so other ids fail
        // here.
        String key = propertyIdToColumnKey(propertyId);
        return columnSettingsMap.get(key).type();
    }

    /**
     * Add the propertyId to the bound container and define a grid column for it
     * if the column does not exist yet.
     *
     * @param propertyId       Not nullable propertyId
     * @param type             The class type used as property type in the container
     * @param defaultValue     The value used when null
     * @return true if the property was added to the container, otherwise false
     */
    @Override
    public boolean addContainerProperty(Object propertyId, Class<?> type, Object defaultValue) {
        final String key = propertyIdToColumnKey(propertyId);
        if (defaultValue != null && !type.isAssignableFrom(defaultValue.getClass())) {
            throw new IllegalArgumentException("Default value is not assignable to property " + propertyId);
        }
        boolean visibleColAdded = false; // needed for rollback container
        if (!visibleColumns.contains(propertyId)) {
            visibleColumns.add(propertyId);
            visibleColAdded = true;
        }
        if (!columnSettingsMap.containsKey(key)) {
            ColumnSettings<?> columnSettings = new ColumnSettings<>(type, defaultValue);

            // Properties of a Component type get a component column, rendering the cell value
            // itself. All other properties get a text column through displayValue.
            if (Component.class.isAssignableFrom(type)) {
                grid.addComponentColumn(rowItem -> {
                    Object rowValue = Optional.ofNullable(rowItem.getItemProperty(key)).map(Property::getValue).orElse(null);
                    return createComponentValue(rowValue, columnSettings);
                })
                .setKey(key)
                .setHeader(key)
                .setSortable(sortEnabled)
                .setResizable(true);
            } else {
                grid.addColumn(rowItem -> {
                    Property<?> itemProperty = rowItem.getItemProperty(key);
                    Object rowValue = itemProperty.getValue();
                    return displayValue(propertyId, rowValue, columnSettings);
                })
                .setKey(key)
                .setHeader(key)
                .setSortable(sortEnabled)
                .setResizable(true);
            }

            columnSettingsMap.put(key, columnSettings);
        }
        if (!getContainerDataSource().addContainerProperty(key, type, defaultValue)) {
            if (visibleColAdded) {
                visibleColumns.remove(propertyId); // rollback on failed container op
            }
            return false;
        }
        return true;
    }

    /**
     * The grid column is removed only if this table created it.
     */
    @Override
    public boolean removeContainerProperty(Object propertyId) {
        final String key = propertyIdToColumnKey(propertyId);
        if (columnSettingsMap.remove(key) != null) {
            grid.removeColumnByKey(propertyIdToColumnKey(propertyId));
        }
        return Select.super.removeContainerProperty(propertyId);
    }

    /**
     * Add an item to the bound container and set its visible column values from
     * the given cells.
     *
     * @param cells  The values for the visible columns, in visible column order
     * @param itemId The id of the new item, or null to let the container generate one
     * @return The added item id, or null if the number of cells doesn't match the
     * visible columns or the item could not be added
     * @throws UnsupportedOperationException if the bound container doesn't support adding items
     */
    public Object addItem(Object[] cells, Object itemId) throws UnsupportedOperationException {
        LinkedList<Object> availableCols = new LinkedList<>(List.of(getVisibleColumns()));
        if (cells.length != availableCols.size()) {
            return null;
        }
        Item item;
        if (itemId == null) {
            itemId = getContainerDataSource().addItem();
            if (itemId == null) {
                return null;
            }
            item = getContainerDataSource().getItem(itemId);
        } else {
            item = getContainerDataSource().addItem(itemId);
        }
        if (item == null) {
            return null;
        }
        for (int i = 0; i < availableCols.size(); i++) {
            item.getItemProperty(propertyIdToColumnKey(availableCols.get(i))).setValue(cells[i]);
        }
        // Containers that notify item-set changes refresh the grid through the listener added in
        // the constructor. Others need an explicit refresh.
        if (!(getContainerDataSource() instanceof Container.ItemSetChangeNotifier)) {
            grid.getDataProvider().refreshAll(); // flush
        }
        return itemId;
    }

    /**
     * Fallback order is cell value, then column default, then an empty Span. Non-component values
     * also render as an empty Span.
     */
    private <PROPERTY_TYPE> Component createComponentValue(Object rowValue,
                                                           ColumnSettings<PROPERTY_TYPE> columnSettings) {
        if (rowValue == null) {
            rowValue = columnSettings.defaultValue;
        }
        if (rowValue == null) {
            rowValue = new Span();
        }
        if (rowValue instanceof Component component) {
            return component;
        }
        return new Span();
    }

    /**
     * Fallback order is cell value, then column default, then an empty string. A registered
     * converter formats the value with the table's locale, otherwise toString() is used.
     */
    private <PROPERTY_TYPE> String displayValue(Object propertyId, Object rowValue,
                                                ColumnSettings<PROPERTY_TYPE> columnSettings) {
        if (rowValue == null) {
            rowValue = columnSettings.defaultValue;
        }
        if (rowValue == null) {
            return "";
        }
        if (hasConverter(propertyId)) {
            Converter<String, Object> converter = getConverter(propertyId);
            return converter.convertToPresentation(rowValue, new ValueContext(new Binder<>(), getLocale()));
        } else {
            return rowValue.toString();
        }
    }

    @Override
    public void replaceComponent(Component oldComponent, Component newComponent) {
        int index = getChildren().toList().indexOf(oldComponent);
        if (index >= 0) {
            addComponentAtIndex(index, newComponent);
            removeComponent(oldComponent);
        }
    }

    @Override
    public int getComponentCount() {
        return (int) getChildren().count();
    }

    /**
     * Gets the property ids of the grid columns.
     *
     * @return Collection of propertyIds set as grid column keys
     */
    @Override
    public Collection<?> getContainerPropertyIds() {
        return grid.getColumns().stream().map(Grid.Column::getKey).toList();
    }


    public void addColumnReorderListener(ComponentEventListener<ColumnReorderEvent<Item>> listener) {
        grid.addColumnReorderListener(listener);
    }

    public void addColumnResizeListener(
            ComponentEventListener<ColumnResizeEvent<Item>> listener) {
        grid.addColumnResizeListener(listener);
    }

    public void addItemClickListener(
            ComponentEventListener<ItemClickEvent<Item>> listener) {
        grid.addItemClickListener(listener);
    }

    private void setColumnVisibility(String columnKey, boolean visible) {
        Grid.Column<Item> col = grid.getColumnByKey(columnKey);
        if (col != null) {
            col.setVisible(visible);
        }
    }

    /**
     * A column key is the property id's toString(). Two distinct property ids with equal strings
     * therefore share one column, settings entry and converter. A null id throws
     * IllegalStateException.
     */
    private String propertyIdToColumnKey(Object propertyId) {
        if (propertyId == null) {
            throw new IllegalStateException("Column property id cannot be null!");
        }
        String stringValue = propertyId.toString();
        if (stringValue == null) {
            throw new IllegalStateException("Column property id toString cannot be null!");
        }
        return stringValue;
    }

    /*
     * Listeners on the properties of the fetched items keep the displayed rows
     * in sync with the container.
     */

    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        // one or more properties have changed, so refresh
        grid.getDataProvider().refreshItem(getItem(currentPropertiesToListenWithItemIds.get(event.getProperty())));
        markAsDirty();
    }

    /**
     * Every tracked property must implement ValueChangeNotifier, since only such properties are
     * added in updatePropertyListeners. After removal the map must be empty, and anything left
     * over throws.
     */
    private void clearPropertyListeners() {
        Iterator<Property<?>> iterProps = currentPropertiesToListenWithItemIds.keySet().iterator();
        while(iterProps.hasNext()) {
            Property<?> prop = iterProps.next();
            ((Property.ValueChangeNotifier)prop).removeValueChangeListener(this);
            iterProps.remove();
        }
        if(currentPropertiesToListenWithItemIds.size() > 0) {
            throw new RuntimeException("Property tracking is broken.");
        }
    }

    /**
     * Only properties that can notify are tracked. The map is keyed by property, so a property
     * shared by several items maps to the last item id seen.
     */
    private void updatePropertyListeners(List<Object> itemIds) {
        // (re)add listeners to bound properties
        itemIds.forEach(itemId -> {
            Item item = getItem(itemId);
            item.getItemPropertyIds().forEach(propId -> {
                Property<?> prop = getContainerProperty(itemId, propId);
                if(prop instanceof Property.ValueChangeNotifier propVN) {
                    propVN.addValueChangeListener(this);
                    currentPropertiesToListenWithItemIds.put(prop, itemId);
                }
            });
        });
    }

    /**
     * The heights are measured one animation frame after attach, when the grid has rendered. The
     * result comes back through the "table-dimension-set" event and replaces the approximate
     * heights.
     */
    @Override
    protected void onAttach(com.vaadin.flow.component.AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        doConnectorOnAttach(attachEvent);
        // Measure row and non-row heights in the browser
        dimensionListenerRegistration = getElement().addEventListener("table-dimension-set", e -> {
            int rowHeight = e.getEventData().get("event.detail.rowHeight").asInt();
            int nonRowHeight = e.getEventData().get("event.detail.nonRowHeight").asInt();
            // A measured row height of 0 keeps the previous value so that the height does not
            // collapse. The non-row height is always taken, including 0.
            if (rowHeight > 0) {
                approximateRowHeightInPixels = rowHeight;
            }
            approximateNonRowHeightInPixels = nonRowHeight;
            // Re-applies the current page length so that the grid height is recomputed from the
            // measured values.
            setPageLength(getPageLength());
        })
        .addEventData("event.detail.rowHeight")
        .addEventData("event.detail.nonRowHeight");
        getElement().executeJs("requestAnimationFrame(() => {\n" +
                "  let nonRowHeight = 0;\n" +
                "  const grid = this.querySelector(\"vaadin-grid\");\n" +
                "  const headerHeight = grid.shadowRoot.querySelector(\"thead\")?.offsetHeight;\n" +
                "  if (headerHeight) {\n" +
                "    nonRowHeight += headerHeight;\n" +
                "  }\n" +
                "  const footerHeight = grid.shadowRoot.querySelector(\"tfoot\")?.offsetHeight;\n" +
                "  if (footerHeight) {\n" +
                "    nonRowHeight += footerHeight;\n" +
                "  }\n" +
                "  const rows = this.querySelector(\"vaadin-grid\").shadowRoot.querySelectorAll(\"tbody tr\");\n" +
                "  const rowHeight = rows.length ? (rows.length == 1 ? rows[0].offsetHeight : rows[1].offsetHeight) : 0;\n" +
                "  this.dispatchEvent(new CustomEvent('table-dimension-set', {\n" +
                "    detail: { rowHeight, nonRowHeight }\n" +
                "  }));\n" +
                "});");
    }

    /**
     * Listeners are removed from tracked properties so that the container no longer refers to this
     * table after detach.
     */
    @Override
    protected void onDetach(com.vaadin.flow.component.DetachEvent detachEvent) {
        // remove any property listeners on this object
        Iterator<Property<?>> iterProps = currentPropertiesToListenWithItemIds.keySet().iterator();
        while(iterProps.hasNext()) {
            Property<?> prop = iterProps.next();
            ((Property.ValueChangeNotifier)prop).removeValueChangeListener(this);
            iterProps.remove();
        }
        // The measuring listener is added again on the next attach.
        dimensionListenerRegistration.remove();

        super.onDetach(detachEvent);
        doConnectorOnDetach(detachEvent);
    }

    /**
     * Refreshes the value of the select
     * @param value Can be a multiselect value or not depending if changing from a type or another
     * @param isMultiSelect Is changing to a multi select mode
     */
    private void refreshValue(Object value, boolean isMultiSelect) {
        if (value == null) {
            return;
        }

        if (isMultiSelect) {
            if (value instanceof Set<?> castSetValue) {
                setValue(castSetValue);
            } else {
                setValue(Set.of(value));
            }
            return;
        }

        if (value instanceof Set<?> castSetValue) {
            if (castSetValue.isEmpty()) {
                setValue(null);
            } else {
                setValue(castSetValue.iterator().next());
            }
        } else {
            setValue(value);
        }
    }

    /**
     * Only a Set counts as a multi value here, matching the LinkedHashSet that getValue returns in
     * multi mode.
     */
    private boolean isValueEmpty(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof Set<?> set) {
            return set.isEmpty();
        } else {
            return false;
        }
    }

    /**
     * Rows are selectable only while the table is selectable and not read-only. The predicate
     * reads both fields on every check, and setting it again makes the grid re-evaluate rows.
     */
    private void refreshItemSelectable() {
        grid.setItemSelectableProvider(rowItem ->
                isSelectable() && !isReadOnly());
    }

    /**
     * The multiplication and addition are done in int before "px" is appended. With the defaults
     * and 15 rows: 36 * 15 + 56 = 596, giving "596px".
     */
    private String getGridHeightForPageLength(int pageLength) {
        return approximateRowHeightInPixels * pageLength + approximateNonRowHeightInPixels + "px";
    }

    /**
     * Resolves through the provider's item-to-id map, falling back to getItemIdByItem if another
     * data provider was set.
     */
    private Object toItemId(Item item) {
        if (grid.getDataProvider() instanceof TableDataProvider) {
            return ((TableDataProvider) grid.getDataProvider()).getItemId(item);
        }
        return getItemIdByItem(item);
    }


}
