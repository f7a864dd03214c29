/*
 * Adapts the Flow ComboBox to a legacy single-select API whose item ids, captions and
 * null-selection settings live in the select object returned by getFAbstractSelect. Lazy fetch and
 * count callbacks build the item list from getItemIds, add a placeholder for the null selection
 * when needed, and filter the list with a predicate built from the typed text and the current
 * filtering mode. setValue and getValue translate null to the null selection item or the
 * NullItemId sentinel and back. On every attach, several client-side methods of the web component
 * are replaced and a commit listener is added, which passes typed text to the new-item handler.
 */
package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Container;
import com.vaadin.featurepack.data.ui.FAbstractSelect;
import com.vaadin.featurepack.data.ui.Select;
import com.vaadin.featurepack.event.FieldEvents;
import com.vaadin.featurepack.server.HasSizeable;
import com.vaadin.featurepack.shared.ui.combobox.FilteringMode;
import com.vaadin.featurepack.shared.ui.combobox.ItemStyleGenerator;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentEvent;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.DetachEvent;
import com.vaadin.flow.component.ItemLabelGenerator;
import com.vaadin.flow.component.combobox.ComboBox;
import com.vaadin.flow.data.provider.DataCommunicator;
import com.vaadin.flow.data.provider.DataKeyMapper;
import com.vaadin.flow.data.provider.Query;
import com.vaadin.flow.shared.Registration;
import com.vaadin.flow.function.SerializableFunction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Stream;

import tools.jackson.databind.node.JsonNodeFactory;
import tools.jackson.databind.node.ObjectNode;

/**
 * A filtering dropdown single-select.
 */
@SuppressWarnings("serial")
public class FComboBox extends ComboBox<Object>
        implements Select, FAbstractComponent, FieldEvents.FocusNotifier, FieldEvents.BlurNotifier, HasSizeable {
    /**
     * Element property names that refreshValue writes to push the selection to the client.
     */
    private static final String PROP_SELECTED_ITEM = "selectedItem";
    private static final String PROP_VALUE = "value";
    /**
     * Routes setLabel and setLabelComponent into the element's "label" slot through this
     * controller.
     */
    private final LabelSlotController labelSlotController = new LabelSlotController(this, "label");
    /**
     * Server-side copy of the readonly state; setTextInputAllowed only sends JavaScript to the
     * client, so this field is what isTextInputAllowed reports.
     */
    private boolean textInputAllowed = true;
    /**
     * Set in patchWebComponent on each attach and removed in onDetach, so each attachment has one
     * commit listener.
     */
    private Registration commitListenerRegistration;
    private boolean scrollToSelectedItem = true;
    /**
     * Kept so getPopupWidth can return what was set; the width that takes effect is the overlay
     * width.
     */
    private String popupWidth = null;
    /**
     * Checked when setItemStyleGenerator installs a class-name generator through
     * getClassNameGenerator; the generator that is installed also reads this field for each item.
     */
    private ItemStyleGenerator itemStyleGenerator = null;
    /**
     * Read by the predicate from convertFilter each time it runs; setFilteringMode refreshes the
     * items when the mode changes, so the current results are recomputed.
     */
    private FilteringMode filteringMode = FilteringMode.STARTSWITH;

    /**
     * Create a new select.
     */
    public FComboBox() {
        setPageLength(10);
        setNullSelectionAllowed(true);
        setNewItemsAllowed(false);
        // Passing null installs the wrapper from getModifiedItemLabelGenerator with no user
        // generator, so labels come from getItemCaption.
        setItemLabelGenerator(null);
        setClearButtonVisible(true);
        // Any change to the item set reloads the data provider and, when nothing is selected,
        // selects the null item again.
        addItemSetChangeListener(event -> refreshItems());
        // The opened property is synced by the opened-changed event, which lets the server scroll
        // the list to the selected item when the popup opens.
        getElement().addPropertyChangeListener("opened", "opened-changed",
                event -> onOpenedChanged());
        // Typed filter text becomes a predicate through convertFilter; fetchItems pages the
        // filtered stream and countItems counts the same stream, so the two agree on the size.
        setItemsWithFilterConverter(this::fetchItems, this::countItems,
                filterText ->
                        convertFilter(filterText));
        // A null id is mapped to the NullItemId sentinel so the lazy data view has something to
        // key it by; other ids get their identity from the data provider.
        getLazyDataView().setIdentifierProvider(itemId ->
                itemId == null ? NullItemId.INSTANCE : getDataProvider().getId(itemId));
        getFAbstractSelect();
    }

    /**
     * Create a new select with a caption.
     *
     * @param caption the caption of the select
     */
    public FComboBox(String caption) {
        this();
        setCaption(caption);
    }

    /**
     * Create a new select with a caption and a collection of initial items.
     *
     * @param caption the caption of the select
     * @param options the items to add to the select
     */
    public FComboBox(String caption, Collection<?> options) {
        this(caption);
        addItems(options);
    }

    /**
     * Create a new select connected to a container data source.
     *
     * @param caption    the caption of the select
     * @param dataSource the container data source to connect the select to
     */
    public FComboBox(String caption, Container dataSource) {
        this(caption);
        setContainerDataSource(dataSource);
    }

    @Override
    protected void fireEvent(ComponentEvent<?> componentEvent) {
        // Routes events through the interface's two-argument fireEvent with this component's event
        // bus instead of the ComboBox dispatch.
        FAbstractComponent.super.fireEvent(componentEvent, getEventBus());
    }

    @Override
    public void setValue(Object value) {
        // null maps to the null selection item; without a data provider the value is cleared
        if (getDataCommunicator() == null || getDataProvider() instanceof DataCommunicator.EmptyDataProvider) {
            value = null;
        } else if (value == null) {
            // Example: with no nullSelectionItemId set, setValue(null) stores NullItemId.INSTANCE;
            // with it set to "none", it stores "none".
            value = getNullSelectionItemId() == null ? NullItemId.INSTANCE : getNullSelectionItemId();
        }
        super.setValue(value);
    }

    @Override
    public Object getValue() {
        // The value reads as null until component data is stored under the FAbstractSelect key
        // checked by isComponentInitialized.
        if (!isComponentInitialized()) {
            return null;
        }
        Object value = super.getValue();
        // The configured null selection id reads back as null only while null selection is
        // allowed, because isNullItem checks that first; the sentinel always reads back as null.
        return isNullItem(value) || NullItemId.INSTANCE.equals(value) ? null : value;
    }

    /**
     * Disables or enables the possibility for the user to enter text into this select. Note that it is still possible
     * to change the value of this field programmatically while text input is disabled.
     * <p>
     * If text input is disabled, the user may only select items from the list of items.
     * </p>
     *
     * @param textInputAllowed if true, the user may enter text into this field.
     */
    public void setTextInputAllowed(boolean textInputAllowed) {
        this.textInputAllowed = textInputAllowed;
        // The attribute is toggled by JavaScript on inputElement, so the change is queued and runs
        // on the client.
        if (textInputAllowed) {
            getElement().executeJs("this.inputElement.removeAttribute('readonly');");
        } else {
            getElement().executeJs("this.inputElement.setAttribute('readonly', true);");
        }
    }

    /**
     * Returns whether this select accepts user input or not.
     *
     * @return boolean true if user input is allowed
     */
    public boolean isTextInputAllowed() {
        return textInputAllowed;
    }

    public void setScrollToSelectedItem(boolean scrollToSelectedItem) {
        // Read by onOpenedChanged each time the popup opens.
        this.scrollToSelectedItem = scrollToSelectedItem;
    }

    public boolean isScrollToSelectedItem() {
        return scrollToSelectedItem;
    }

    public void setPageLength(int pageLength) {
        // The page length is the ComboBox page size, the number of items each lazy fetch requests;
        // the constructor sets 10.
        setPageSize(pageLength);
    }

    public int getPageLength() {
        return getPageSize();
    }

    /**
     * Sets the width of the popup selection list. Set to <code>null</code> or empty string to automatically match the
     * field width.
     *
     * @param popupWidth a css width for the popup
     */
    public void setPopupWidth(final String popupWidth) {
        this.popupWidth = popupWidth;
        setOverlayWidth(popupWidth);
    }

    public String getPopupWidth() {
        return popupWidth;
    }

    @Override
    public void setItemLabelGenerator(ItemLabelGenerator<Object> itemLabelGenerator) {
        // The given generator is wrapped to handle the null item and a missing generator, so
        // getItemLabelGenerator returns the wrapper, not the argument.
        super.setItemLabelGenerator(getModifiedItemLabelGenerator(itemLabelGenerator));
    }

    public void setFilteringMode(FilteringMode filteringMode) {
        // Only a real change of mode triggers refreshItems; the predicate picks up the new mode on
        // its next run either way.
        boolean needsRefresh = this.filteringMode != filteringMode;
        this.filteringMode = filteringMode;
        if (needsRefresh) {
            refreshItems();
        }
    }

    public FilteringMode getFilteringMode() {
        return filteringMode;
    }

    /**
     * Sets the item style generator that is used to produce custom styles for
     * rendered items.
     *
     * This method overrides the old item style generator with no warning.
     *
     * @param itemStyleGenerator
     *            the item style generator to set, or <code>null</code> to remove
     *            a previously set item style generator
     */
    public void setItemStyleGenerator(ItemStyleGenerator itemStyleGenerator) {
        this.itemStyleGenerator = itemStyleGenerator;
        // Installs a new class-name generator built from the new style generator; passing null
        // installs one that adds no classes.
        setClassNameGenerator(getClassNameGenerator());
    }

    /**
     * Returns the item style generator that is used to produce custom style
     * names for items.
     *
     * @see #setItemStyleGenerator(ItemStyleGenerator)
     *
     * @return the item style generator used, or <code>null</code> if no
     *         generator is set
     */
    public ItemStyleGenerator getItemStyleGenerator() {
        return itemStyleGenerator;
    }

    @Override
    public void setNullSelectionAllowed(boolean nullSelectionAllowed) {
        // Compared before the flag changes in the select object; a real change refreshes the items
        // so the null placeholder is added to or dropped from the list.
        boolean needsRefresh = isNullSelectionAllowed() != nullSelectionAllowed;
        getFAbstractSelect().setNullSelectionAllowed(nullSelectionAllowed);
        if (needsRefresh) {
            refreshItems();
        }
    }

    @Override
    public void setNullSelectionItemId(Object nullSelectionItemId) {
        // Identity comparison; when the id changes, the list is refreshed, and if the box showed
        // no value and null selection is allowed, the new null item is selected.
        boolean needsRefresh = getNullSelectionItemId() != nullSelectionItemId;
        // read before the change, when the old null selection item still reads as null
        boolean wasNull = getValue() == null;
        Select.super.setNullSelectionItemId(nullSelectionItemId);
        if (needsRefresh) {
            refreshItems();
            if (wasNull && isNullSelectionAllowed()) {
                setValue(null);
            }
        }
    }

    @Override
    public void setLabel(String label) {
        labelSlotController.setLabel(label);
    }

    @Override
    public void setLabelComponent(Component labelComponent) {
        labelSlotController.setLabelComponent(labelComponent);
    }

    @Override
    public void setMultiSelect(boolean multiSelect) {
        if (multiSelect) {
            // Only false is accepted, and it does nothing; the component is always single-select.
            throw new UnsupportedOperationException("Multiselect not supported by ComboBox");
        }
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public void validate() {
        super.validate();
    }

    public void addItems(Object... itemIds) throws UnsupportedOperationException {
        // Items are stored in the select object; the dropdown sees them through getItemIds in
        // getFilteredItemIdStream.
        getFAbstractSelect().addItems(itemIds);
    }

    public void addItems(Collection<?> itemIds) throws UnsupportedOperationException {
        getFAbstractSelect().addItems(itemIds);
    }

    public void setItemCaption(Object itemId, String caption) {
        getFAbstractSelect().setItemCaption(itemId, caption);
    }

    @Override
    public void setItemCaptionMode(FAbstractSelect.ItemCaptionMode mode) {
        getFAbstractSelect().setItemCaptionMode(mode);
    }

    @Override
    public FAbstractSelect.ItemCaptionMode getItemCaptionMode() {
        return getFAbstractSelect().getItemCaptionMode();
    }

    /**
     * The handler is called from handleProbableNewItem when the client commits text that matches
     * no item label and new items are allowed.
     */
    public void setNewItemHandler(FAbstractSelect.NewItemHandler newItemHandler) {
        getFAbstractSelect().setNewItemHandler(newItemHandler);
    }

    public FAbstractSelect.NewItemHandler getNewItemHandler() {
        return getFAbstractSelect().getNewItemHandler();
    }

    @Override
    public Class<?> getType() {
        return getFAbstractSelect().getType();
    }


    @Override
    protected void onAttach(AttachEvent attachEvent) {
        super.onAttach(attachEvent);
        // The interface's attach hook runs after the superclass attach, then patchWebComponent
        // runs; this pairs with the listener removal in onDetach.
        doConnectorOnAttach(attachEvent);
        patchWebComponent();
    }

    @Override
    protected void onDetach(DetachEvent detachEvent) {
        super.onDetach(detachEvent);
        doConnectorOnDetach(detachEvent);
        // Added again with the rest of the patch on the next attach.
        commitListenerRegistration.remove();
    }

    @Override
    public void setRequired(boolean required) {
        Select.super.setRequired(required);
    }


    // guards refreshValue against re-entrant calls
    private boolean refreshing = false;

    protected void refreshValue() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        try {
            // Example: with null selection allowed and no id set, an empty value becomes
            // NullItemId.INSTANCE; when null selection is not allowed, the sentinel falls back to
            // null.
            Object value = getValue();
            if (value == null && isNullSelectionAllowed()) {
                value = getNullSelectionItemId() == null ? NullItemId.INSTANCE : getNullSelectionItemId();
            }
            if (NullItemId.INSTANCE.equals(value) && !isNullSelectionAllowed()) {
                value = null;
            }
            @SuppressWarnings("unchecked")
            DataKeyMapper<Object> keyMapper = (DataKeyMapper<Object>) getKeyMapper();
            // Swaps the value for the instance the key mapper stores under its key, so the data
            // generated below describes the object the client list holds.
            if (value != null && keyMapper.has(value)) {
                value = keyMapper.get(keyMapper.key(value));
            }

            // With nothing to show and no null item, the client selection, value and input text
            // are all cleared.
            if (value == null && !isNullSelectionAllowed()) {
                getElement().setProperty(PROP_SELECTED_ITEM, null);
                getElement().setProperty(PROP_VALUE, "");
                getElement().executeJs("this._inputElementValue = $0", "");
                return;
            }

            // The selected item is sent as the same JSON the data generator produces for list
            // rows, keyed by the mapper key, so the client can match it with its items.
            ObjectNode json = JsonNodeFactory.instance.objectNode();
            json.put("key", keyMapper.key(value));
            getDataGenerator().generateData(value, json);

            getElement().setPropertyJson(PROP_SELECTED_ITEM, json);
            getElement().setProperty(PROP_VALUE, keyMapper.key(value));

            // The input text comes from the wrapped label generator, which gives the null item an
            // empty label.
            getElement().executeJs(
                    "this._inputElementValue = $0",
                    getItemLabelGenerator().apply(value));
        } finally {
            refreshing = false;
        }
    }

    private void refreshItems() {
        // Nothing is refreshed until a container is connected.
        if (getContainerDataSource() == null) {
            return;
        }
        getDataProvider().refreshAll();
        // Setting the null value again makes setValue replace it with the null selection item
        // after the refresh.
        if (isNullSelectionAllowed() && getValue() == null) {
            setValue(getValue());
        }
    }

    private Stream<Object> fetchItems(Query<Object, SerializableFunction<Object, Boolean>> query) {
        // Offset and limit come from the ComboBox page request; for example, a page size of 10 and
        // the second page give skip 10 and limit 10.
        return getFilteredItemIdStream(query).skip(query.getOffset()).limit(query.getLimit());
    }

    private int countItems(Query<Object, SerializableFunction<Object, Boolean>> query) {
        // The whole filtered list is rebuilt for each count, so the count matches what fetchItems
        // pages through.
        return (int) getFilteredItemIdStream(query).count();
    }

    private SerializableFunction<Object, Boolean> convertFilter(String filterText) {
        return itemId -> {
            // Missing or empty filter text matches every item, including the null placeholder.
            if (filterText == null || filterText.isEmpty()) {
                return true;
            }
            Boolean matches;
            // Matching ignores case and uses the wrapped label: label Berlin with filter ber
            // passes STARTSWITH, filter lin passes only CONTAINS, and any other mode matches
            // everything. The empty label of the null placeholder fails any non-empty filter, so
            // the placeholder drops out while the user types.
            switch (filteringMode) {
                case STARTSWITH:
                    matches = getItemLabelGenerator().apply(itemId).toLowerCase().startsWith(filterText.toLowerCase());
                    break;
                case CONTAINS:
                    matches = getItemLabelGenerator().apply(itemId).toLowerCase().contains(filterText.toLowerCase());
                    break;
                default:
                    matches = true;
                    break;
            }
            return matches;
        };
    }

    private void scrollToIndex() {
        Object value = getValue();
        // With no value there is nothing to scroll to; if the item is not in the data view, the
        // list does not move.
        if (value != null) {
            // Scrolls the client list's virtualizer to the item's index in the data view.
            getGenericDataView().getItemIndex(value).ifPresent(index ->
                    getElement().executeJs("this._scroller.__virtualizer.scrollToIndex($0)", index)
            );
        }
    }

    private void onOpenedChanged() {
        // Scrolls only when the popup opens, not when it closes, and only while
        // scrollToSelectedItem is on.
        if (isScrollToSelectedItem() && isOpened()) {
            scrollToIndex();
        }
    }

    private SerializableFunction<Object, String> getClassNameGenerator() {
        // item styles are prefixed with the legacy item class name
        if (itemStyleGenerator == null) {
            // Without a style generator, no item gets an extra class name.
            return item -> null;
        } else {
            return item -> {
                // Example: style bold yields the class v-filterselect-item-bold; a null or empty
                // style adds no class.
                String style = itemStyleGenerator.getStyle(this, item);
                if (style != null && !style.isEmpty()) {
                    return "v-filterselect-item-" + style;
                }
                return null;
            };
        }
    }

    private ItemLabelGenerator<Object> getModifiedItemLabelGenerator(ItemLabelGenerator<Object> itemLabelGenerator) {
        return itemId -> {
            // A null id is treated as the configured null selection id before any lookup.
            if (itemId == null) {
                itemId = getNullSelectionItemId();
            }
            // Example: with null selection allowed and no id set, NullItemId.INSTANCE is not among
            // the items and gets an empty label.
            if (isNullItem(itemId) && !new HashSet<>(getItemIds()).contains(itemId)) {
                // the null selection item gets an empty label unless it is also a real item
                return "";
            }
            // Without a user generator, labels come from the captions in the select object through
            // getItemCaption.
            if (itemLabelGenerator == null) {
                return getItemCaption(itemId);
            }
            return itemLabelGenerator.apply(itemId);
        };
    }

    private Stream<Object> getFilteredItemIdStream(Query<Object, SerializableFunction<Object, Boolean>> query) {
        ArrayList<Object> finalItemIds = new ArrayList<>();
        Collection<?> itemIds = getItemIds();
        // The placeholder is added first, and only when null selection is allowed and the null id
        // is not already an item, so it is listed once. Example: items A and B with no null id set
        // give NullItemId.INSTANCE, A, B.
        if (isNullSelectionAllowed() && !new HashSet<>(itemIds).contains(getNullSelectionItemId())) {
            finalItemIds.add(getNullSelectionItemId() == null ? NullItemId.INSTANCE : getNullSelectionItemId());
        }
        finalItemIds.addAll(itemIds);

        // An item passes unless a filter is present and rejects it; the AtomicBoolean only carries
        // the result out of the ifPresent lambda.
        return finalItemIds.stream().filter(itemId -> {
            AtomicBoolean passes = new AtomicBoolean(true);
            query.getFilter().ifPresent(filter -> passes.set(filter.apply(itemId)));
            return passes.get();
        });
    }

    private boolean isNullItem(Object itemId) {
        // True only when null selection is allowed and the id equals either the configured null id
        // or the sentinel.
        return isNullSelectionAllowed() && (Objects.equals(getNullSelectionItemId(), itemId)
                || Objects.equals(NullItemId.INSTANCE, itemId));
    }

    private boolean isComponentInitialized() {
        // True once component data is stored under the FAbstractSelect key.
        return ComponentUtil.getData(this, "FeaturePack.DataBinding.FAbstractSelect") != null;
    }

    private void handleProbableNewItem(String filter) {
        // Does nothing unless new items are allowed and some text was committed.
        if (!isNewItemsAllowed() || filter == null || filter.isEmpty()) {
            return;
        }
        // Compares the committed text with each item's label exactly, case included; only text
        // that equals no label reaches the handler.
        if (getItemIds().stream().map(getItemLabelGenerator()).noneMatch(filter::equals)) {
            // The handler adds the item and selects it.
            getNewItemHandler().addNewItem(filter);
        }
    }

    private void patchWebComponent() {
        // The typed text is sent as event data. The patched _commitValue dispatches this event
        // before it resolves the selection, so the server gets the text as it was typed even when
        // no item is chosen.
        commitListenerRegistration = getElement().addEventListener("combo-box-value-committed",
                e -> handleProbableNewItem(
                        e.getEventData().get("event.detail.inputElementValue").asString()))
                .addEventData("event.detail.inputElementValue");

        // replaces client-side methods of the web component; committing a value also reports the typed text
        getElement().executeJs("this._commitValue = () => {\n"
                + "        this.dispatchEvent(new CustomEvent('combo-box-value-committed', {\n"
                + "          detail: { inputElementValue: this._inputElementValue }\n"
                + "        }));\n"
                + "        if (this._focusedIndex > -1) {\n"
                + "          const focusedItem = this._dropdownItems[this._focusedIndex];\n"
                + "          if (this.selectedItem !== focusedItem) {\n"
                + "            this.selectedItem = focusedItem;\n"
                + "          }\n"
                + "          this._inputElementValue = this._getItemLabel(this.selectedItem);\n"
                + "        } else if (this._inputElementValue === '' || this._inputElementValue === undefined) {\n"
                + "          this.selectedItem = null;\n"
                + "          if (this.allowCustomValue) {\n"
                + "            this.value = '';\n"
                + "          }\n"
                + "        } else {\n"
                + "          const items = [this.selectedItem, ...(this._dropdownItems || [])];\n"
                + "          const itemMatchingInputValue = items[this.__getItemIndexByLabel(items, this._inputElementValue)];\n"
                + "          if (\n"
                + "            this.allowCustomValue &&\n"
                + "            !itemMatchingInputValue\n"
                + "          ) {\n"
                + "            const customValue = this._inputElementValue;\n"
                + "            this._lastCustomValue = customValue;\n"
                + "            const e = new CustomEvent('custom-value-set', {\n"
                + "              detail: customValue,\n"
                + "              composed: true,\n"
                + "              cancelable: true,\n"
                + "              bubbles: true,\n"
                + "            });\n"
                + "            this.dispatchEvent(e);\n"
                + "            if (!e.defaultPrevented) {\n"
                + "              this.value = customValue;\n"
                + "            }\n"
                + "          } else if (!this.allowCustomValue && !this.opened && itemMatchingInputValue) {\n"
                + "            this.value = this._getItemValue(itemMatchingInputValue);\n"
                + "          } else {\n"
                + "            this._revertInputValueToValue();\n"
                + "          }\n"
                + "        }\n"
                + "        this._detectAndDispatchChange();\n"
                + "        this._clearSelectionRange();\n"
                + "        this._clearFilter();\n"
                + "};");
        // Wraps the open handler so that, one animation frame after opening, the focused item is
        // scrolled into view and marked as the active descendant; the original handler still runs
        // at once.
        getElement().executeJs("const originalOnOpened = this._onOpened;\n"
                + "this._onOpened = () => {\n"
                + "  requestAnimationFrame(() => {\n"
                + "    this._scrollIntoView(this._focusedIndex);\n"
                + "    this._updateActiveDescendant(this._focusedIndex);\n"
                + "  });\n"
                + "  originalOnOpened.apply(this);\n"
                + "};");
        // After the selection changes, the focused index follows the selected item's key within
        // filteredItems, and is -1 once the selection is cleared.
        getElement().executeJs("const originalSelectedItemChanged = this._selectedItemChanged;\n"
                + "this._selectedItemChanged = (selectedItem) => {\n"
                + "  originalSelectedItemChanged.call(this, selectedItem);\n"
                + "  if (this.filteredItems) {\n"
                + "    const newFocusedIndex = this.filteredItems.findIndex((item) => "
                + "selectedItem && item.key === selectedItem.key);\n"
                + "    if (newFocusedIndex != null) {\n"
                + "      this._focusedIndex = newFocusedIndex;\n"
                + "    }\n"
                + "  }\n"
                + "};");
        // Case-insensitive lookup by label, used by _commitValue and _setDropdownItems; it returns
        // -1 when items or the label is missing. Example: the label berlin finds the item labelled
        // Berlin.
        getElement().executeJs("this.__getItemIndexByLabel = function (items, label) {\n"
                + "      if (!items || label == null) {\n"
                + "        return -1;\n"
                + "      }\n"
                + "      const callback = (item) => {\n"
                + "        return this._getItemLabel(item).toString().toLowerCase() === label.toString().toLowerCase();\n"
                + "      };\n"
                + "      return items.findIndex((item) => {\n"
                + "          return callback(item);\n"
                + "        });\n"
                + "    }"
        );
        // When new items arrive, a missing selectedItem is filled from the item that matches
        // value. The item that had focus keeps it if it is still present. Otherwise focus goes to
        // the selected item's label when the input is empty or shows that label, to the first item
        // when the input is empty, or else to the item whose label equals the filter.
        getElement().executeJs("this._setDropdownItems = (newItems) => {\n"
                + "  const oldItems = this._dropdownItems;\n"
                + "  this._dropdownItems = newItems;\n"
                + "  const focusedItem = oldItems ? oldItems[this._focusedIndex] : null;\n"
                + "  const valueIndex = this.__getItemIndexByValue(newItems, this.value);\n"
                + "  if ((this.selectedItem === null || this.selectedItem === undefined) && valueIndex >= 0) {\n"
                + "    this.selectedItem = newItems[valueIndex];\n"
                + "  }\n"
                + "  const focusedItemIndex = this.__getItemIndexByValue(newItems, this._getItemValue(focusedItem));\n"
                + "  if (focusedItemIndex > -1) {\n"
                + "    this._focusedIndex = focusedItemIndex;\n"
                + "  } else {\n"
                + "    const inputValue = this._inputElementValue;\n"
                + "    if (!!this.selectedItem && (!inputValue || inputValue === this._getItemLabel(this.selectedItem)))"
                + " {\n"
                + "      this._focusedIndex = this.__getItemIndexByLabel(this.filteredItems, "
                + "this._getItemLabel(this.selectedItem));\n"
                + "    } else if (!inputValue && !!this.filteredItems) {\n"
                + "      this._focusedIndex = 0;\n"
                + "    } else {\n"
                + "      this._focusedIndex = this.__getItemIndexByLabel(this.filteredItems, this.filter);\n"
                + "    }\n"
                + "  }\n"
                + "};");

        // On a click outside the open overlay, unless another handler already prevented the event,
        // focus and input text go back to the selected item, or are cleared when nothing is
        // selected.
        getElement().executeJs("this._overlayElement.addEventListener('vaadin-overlay-outside-click', (event) => {\n"
                + "  if (!this.opened || event.defaultPrevented) {\n"
                + "    return;\n"
                + "  }\n"
                + "  if (this.selectedItem) {\n"
                + "    this._focusedIndex = this.filteredItems.findIndex((item) => item.key === this.selectedItem.key);\n"
                + "    this._inputElementValue = this._getItemLabel(this.selectedItem);\n"
                + "  } else {\n"
                + "    this._focusedIndex = -1;\n"
                + "    this._inputElementValue = '';\n"
                + "  }\n"
                + "});");
    }

    // used for differentiating null selection item from null item id
    enum NullItemId {INSTANCE}

}
