package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.Property;
import com.vaadin.featurepack.data.util.converter.ConverterUtil;
import com.vaadin.featurepack.server.ErrorMessage;
import com.vaadin.featurepack.server.Helpers;
import com.vaadin.featurepack.shared.ui.ContentMode;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.ComponentUtil;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.Unit;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.data.converter.Converter;
import com.vaadin.flow.dom.Element;
import com.vaadin.flow.dom.ElementFactory;
import com.vaadin.flow.shared.Registration;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Outer div that holds an optional caption element and an inner VLabel. Size, style, id, enabled
 * state and tooltip are forwarded to the VLabel, so they apply to the rendered text and not to the
 * wrapper.
 */
@Tag("div")
@CssImport.Container({ @CssImport("./label.css"), @CssImport("@vaadin/vaadin-lumo-styles/src/props/icons.css") })
public class Label extends AbstractComponent
        implements Property<String>, Property.Viewer, Property.ValueChangeListener, Property.ValueChangeNotifier {

    private static final String V_CAPTION = "v-caption";

    private static final String V_CAPTIONTEXT = "v-captiontext";

    private static final String V_HAS_CAPTION = "v-has-caption";

    private static final String V_CAPTION_ON_TOP = "v-caption-on-top";

    // Static, so ids generated from it are unique across all Label instances.
    private static final AtomicLong idCounter = new AtomicLong();

    /**
     * The caption element, present only while a caption is set.
     */
    private Element vCaption;

    private Element vCaptionText;

    private final VLabel vLabel;

    // Fixed at construction, so the caption keeps the same id when removed and re-added, and
    // aria-labelledby can rely on it.
    private final String captionId;

    // True while the VLabel id was generated here for the caption's "for" attribute and not set by
    // the caller.
    private boolean isLabelUsingServerGeneratedId;

    /**
     * Converter used to convert the property data source value to the label value.
     */
    private Converter<String, Object> converter = null;

    /**
     * Inner component that renders the label content.
     */
    @Tag("div")
    static class VLabel extends AbstractComponent {
        private static final String defaultPrimaryStyle = "v-label";

        private static final String V_LABEL_UNDEF_W = "v-label-undef-w";

        @Override
        public void beforeClientResponse(boolean initial) {
            super.beforeClientResponse(initial);
            final String primaryStyleName = getPrimaryStyleName();
            // With a custom primary style, <style>-undef-w is also toggled, so styles keyed on
            // that name see the undefined width. A width of -1 means undefined.
            if (primaryStyleName != null && !defaultPrimaryStyle.equals(primaryStyleName))
                getElement().getClassList().set(primaryStyleName + "-undef-w", getWidth() == -1);
            getElement().getClassList().set(V_LABEL_UNDEF_W, getWidth() == -1);
        }

        /**
         * Content mode of Label.
         */
        private ContentMode contentMode;

        /**
         * Value of the Label.
         */
        private String value;

        /**
         * Create a label with the given text and content mode.
         */
        public VLabel(final String text, final ContentMode contentMode) {
            setPrimaryStyleName(defaultPrimaryStyle);
            this.value = text;
            this.contentMode = contentMode;
            updatePresentation();
        }

        /**
         * Get the content mode of the label.
         *
         * @return the content mode of the label
         */
        public ContentMode getContentMode() {
            return contentMode;
        }

        /**
         * Set the content mode of the label to given mode.
         *
         * @param contentMode
         *            New content mode.
         */
        public void setContentMode(final ContentMode contentMode) {
            // Same mode: the content is not re-rendered.
            if (contentMode == this.contentMode) {
                return;
            }
            this.contentMode = contentMode;
            updatePresentation();
        }

        /**
         * Set the value of the label as simple String. A <code>null</code>
         * value is stored as an empty string.
         *
         * @see #getValue()
         * @param newStringValue
         *            the new value of the label.
         */
        public void setValue(final String newStringValue) {
            this.value = newStringValue == null ? "" : newStringValue;
            updatePresentation();
        }

        /**
         * Get the value of the label as simple String.
         *
         * @see #setValue(String)
         * @return String value of the label.
         */
        public String getValue() {
            return value;
        }

        public void removeAriaLabelledBy() {
            getElement().removeAttribute("aria-labelledby");
        }

        public void setAriaLabelledBy(String id) {
            getElement().setAttribute("aria-labelledby", id);
        }

        @Override
        public void notifyParentAboutStyleChanges() {
            // The parent is expected to be the owning Label, which is marked dirty and passes the
            // change further up.
            getParent().ifPresent(parent -> {
                ((Label) parent).markAsDirty();
                ((Label) parent).notifyParentAboutStyleChanges();
            });
        }

        private void updatePresentation() {
            // TEXT sets plain text, PREFORMATTED replaces the children with a pre element, and
            // HTML sets innerHTML unescaped. A null content mode throws NullPointerException here.
            getElement().removeProperty("innerHTML");
            switch (contentMode) {
            case TEXT:
                getElement().setText(value);
                break;

            case PREFORMATTED:
                getElement().removeAllChildren();
                getElement().appendChild(ElementFactory.createPreformatted(value));
                break;

            case HTML:
                getElement().setProperty("innerHTML", value);
                break;
            }
        }
    }
    /**
     * Construct an empty Label with ContentMode.TEXT
     */
    public Label() {
        this("");
    }

    /**
     * Create a new label instance with the specified text content.
     *
     * @param text
     */
    public Label(final String text) {
        this(text, ContentMode.TEXT);
    }

    /**
     * Create a new instance of Label with the specified text content and mode.
     *
     * @param text
     * @param contentMode
     */
    public Label(final String text, final ContentMode contentMode) {
        // Without a caption the wrapper element does not take part in the layout.
        getElement().getStyle().set("display", "contents");
        // The caption id is reserved even if no caption is ever set.
        captionId = generateId();
        vLabel = new VLabel(text, contentMode);
        getElement().appendChild(vLabel.getElement());
        // Must run after vLabel is created, since setWidth forwards to it.
        if (Helpers.isVaadin7Defaults()) {
            setWidth(100.0f, Unit.PERCENTAGE);
        }
    }

    /**
     * Construct a Label with the given contentSource and ContentMode.TEXT.
     * Label will update its value from the contentSource.
     *
     * @param contentSource
     */
    public Label(final Property contentSource) {
        this(contentSource, ContentMode.TEXT);
    }

    /**
     * Construct a Label with the given contentSource and ContentMode. Label
     * will update its value from the contentSource.
     *
     * @param contentSource
     * @param contentMode
     */
    public Label(final Property contentSource, final ContentMode contentMode) {
        // Starts with null text. A non-null contentSource then supplies the value through
        // setPropertyDataSource.
        this((String) null, contentMode);
        setPropertyDataSource(contentSource);
    }

    @Override
    public void setDescription(String description) {
        // The tooltip goes on the VLabel, so it covers the text and not the caption.
        vLabel.setDescription(description);
    }

    @Override
    public void setDescription(String description, ContentMode contentMode) {
        vLabel.setDescription(description, contentMode);
    }

    @Override
    public void setComponentError(ErrorMessage componentError) {
        // The error shows on the VLabel, like the description.
        vLabel.setComponentError(componentError);
    }

    @Override
    public ErrorMessage getComponentError() {
        return vLabel.getComponentError();
    }

    @Override
    public String getCaption() {
        return super.getCaption();
    }

    @Override
    public void setCaption(final String caption) {
        // An unchanged caption returns early, so there is no element rebuild or dirty marking.
        if (Objects.equals(caption, getCaption())) {
            return;
        }
        super.setCaption(caption);
        // Null removes the caption element. Any non-null value, including empty, shows it.
        if (getCaption() == null) {
            removeCaption();
        } else {
            addCaption();
        }
        markAsDirty();
    }

    @Override
    public void setLabel(String label) {
        super.setLabel(label);
        // The label text doubles as the caption.
        setCaption(label);
    }

    /**
     * Gets the view content mode to use.
     *
     * @see ContentMode
     * @return the content mode
     */
    public ContentMode getContentMode() {
        return vLabel.getContentMode();
    }

    /**
     * Sets the content mode to use for the label.
     *
     * @see ContentMode
     *
     * @param contentMode
     *            the content mode
     */
    public void setContentMode(ContentMode contentMode) {
        vLabel.setContentMode(contentMode);
    }

    /**
     * Sets the component's value. Not allowed while a property data source is
     * set.
     *
     * @param newStringValue
     *            the new text of the label.
     */
    @Override
    public void setValue(final String newStringValue) {
        if (getPropertyDataSource() == null) {
            final String oldTextValue = vLabel.getValue();
            if (!Objects.equals(oldTextValue, newStringValue)) {
                vLabel.setValue(newStringValue);
                fireValueChange();
            }
        } else {
            throw new IllegalStateException("Label is only a Property.Viewer and cannot update its data source");
        }
    }

    @Override
    public String getValue() {
        if (getPropertyDataSource() == null) {
            return vLabel.getValue();
        } else {
            // With a data source, the value is read through the converter on each call and not
            // taken from the VLabel text.
            return getDataSourceValue();
        }
    }

    @Override
    public void setCaptionAsHtml(boolean captionAsHtml) {
        super.setCaptionAsHtml(captionAsHtml);
        // Re-renders the existing caption text in the new mode. Does nothing without a caption.
        updateVCaptionText();
    }

    @Override
    public boolean isCaptionAsHtml() {
        return super.isCaptionAsHtml();
    }

    @Override
    public Stream<Component> getChildren() {
        // Reports no children, which keeps the internal VLabel out of component traversal.
        return Stream.empty();
    }

    // Size and style methods redirect to internal VLabel.

    @Override
    public void setWidth(String width) {
        vLabel.setWidth(width);
    }

    @Override
    public void setWidth(float width, Unit unit) {
        vLabel.setWidth(width, unit);
    }

    @Override
    public float getWidth() {
        return vLabel.getWidth();
    }

    @Override
    public Unit getWidthUnits() {
        return vLabel.getWidthUnits();
    }

    @Override
    public void setHeight(String height) {
        vLabel.setHeight(height);
    }

    @Override
    public void setHeight(float height, Unit unit) {
        vLabel.setHeight(height, unit);
    }

    @Override
    public float getHeight() {
        return vLabel.getHeight();
    }

    @Override
    public Unit getHeightUnits() {
        return vLabel.getHeightUnits();
    }

    @Override
    public void setSizeFull() {
        vLabel.setSizeFull();
    }
    @Override
    public void setWidthFull() {
        vLabel.setWidthFull();
    }
    @Override
    public void setHeightFull() {
        vLabel.setHeightFull();
    }
    @Override
    public void setSizeUndefined() {
        vLabel.setSizeUndefined();
    }
    @Override
    public void setWidthUndefined() {
        vLabel.setWidthUndefined();
    }
    @Override
    public void setHeightUndefined() {
        vLabel.setHeightUndefined();
    }

    @Override
    public String getStyleName() {
        return vLabel.getStyleName();
    }

    @Override
    public void setStyleName(String style) {
        vLabel.setStyleName(style);
    }

    @Override
    public void setStyleName(String style, boolean add) {
        vLabel.setStyleName(style, add);
    }

    @Override
    public void addStyleName(String style) {
        vLabel.addStyleName(style);
    }

    @Override
    public void addStyleNames(String... styles) {
        vLabel.addStyleNames(styles);
    }

    @Override
    public void removeStyleName(String style) {
        vLabel.removeStyleName(style);
    }

    @Override
    public void removeStyleNames(String... styles) {
        vLabel.removeStyleNames(styles);
    }

    @Override
    public String getPrimaryStyleName() {
        return vLabel.getPrimaryStyleName();
    }

    @Override
    public void setPrimaryStyleName(String style) {
        vLabel.setPrimaryStyleName(style);
    }

    @Override
    protected Collection<String> getCustomStyles() {
        return vLabel.getCustomStyles();
    }

    @Override
    public boolean isEnabled() {
        return vLabel.isEnabled();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // Also marks the wrapper dirty, since the caption's v-disabled class is computed from
        // isEnabled() in beforeClientResponse.
        markAsDirty();
        vLabel.setEnabled(enabled);
    }

    @Override
    public void setId(String id) {
        if (isLabelUsingServerGeneratedId && "".equals(id)) {
            // Keep the generated id, the caption's "for" attribute refers to it.
            return;
        }
        vLabel.setId(id);
        isLabelUsingServerGeneratedId = false;
        // If a caption exists and the label now has no id, a new id is generated to keep "for"
        // pointing at it.
        setCaptionHtmlForAttribute();
    }

    @Override
    public Optional<String> getId() {
        return vLabel.getId();
    }

    // Implementation for Property, Property.Viewer, data handling etc. is managed here.

    /**
     * Shorthand for {@code String.class}.
     */
    @Override
    public Class<String> getType() {
        return String.class;
    }

    private String getDataSourceValue() {
        // Converts the source's model value to String with the current converter, which may be
        // null.
        return ConverterUtil.convertFromModel(this, getPropertyDataSource().getValue(), String.class, getConverter());
    }

//******************************************************
// com.vaadin.featurepack.data.Property implementation
//******************************************************

    @Override
    public boolean isPropertyReadOnly() {
        // Always read-only, because the label only views its data source. setPropertyReadOnly is
        // ignored.
        return true;
    }
    @Override
    public void setPropertyReadOnly(boolean newStatus) {}


    // FIELD VARIABLES --------------------------------------------------------

    private Property<String> dataSource = null;
    // Maps each Property listener to its Flow registration, so the same listener object can later
    // be removed.
    private Map<Object, Registration> valueChangeListeners = new HashMap<>();
    // --------------------------------------------------------------------------



    /**
     * Gets the current data source of the label, if any.
     *
     * @return the current data source as a Property, or <code>null</code> if
     *         none defined.
     */
    @Override
    public Property getPropertyDataSource() {
        return dataSource;
    }

    /**
     * Sets the specified Property as the data source for the label.
     *
     * <p>
     * If the current converter cannot handle the data source type, a
     * converter to String is looked up for it.
     * </p>
     *
     * @param newDataSource
     *            the new data source Property.
     */
    @Override
    public void setPropertyDataSource(Property newDataSource) {

        // Stop listening the old data source changes
        if (dataSource != null
                && Property.ValueChangeNotifier.class.isAssignableFrom(dataSource.getClass())) {
            ((Property.ValueChangeNotifier) dataSource)
                    .removeValueChangeListener(this);
        }

        // Assures the source type
        if (newDataSource != null && !ConverterUtil.canConverterPossiblyHandle(
                getConverter(), getType(), newDataSource.getType())) {
            // The converter found for the source type replaces any converter set earlier.
            setConverter(ConverterUtil.getConverter(
                    String.class,
                    newDataSource.getType()));
        }

        // Saves the new data source
        dataSource = newDataSource;

        // Updates the value
        if (dataSource != null) {
            // Runs after the converter is settled, since the value is converted through it, and
            // before the listener is added.
            updateValueFromDataSource();
        }

        // Listens the new data source if possible
        if (dataSource != null
                && Property.ValueChangeNotifier.class.isAssignableFrom(dataSource.getClass())) {
            ((Property.ValueChangeNotifier) dataSource)
                    .addValueChangeListener(this);
        }

        markAsDirty();
    }

    /**
     * This method listens to data source value changes and passes them forwards
     */
    @Override
    public void valueChange(Property.ValueChangeEvent event) {
        updateValueFromDataSource();
    }

    private void updateValueFromDataSource() {
        final String newConvertedValue = getDataSourceValue();
        // Fires a value change only when the converted text differs from what is shown.
        if (!Objects.equals(newConvertedValue, vLabel.getValue())) {
            vLabel.setValue(newConvertedValue);
            fireValueChange();
        }
    }

    protected void fireValueChange() {
        fireEvent(new ValueChangeEvent(this));
    }

    public Converter<String, Object> getConverter() {
        return converter;
    }

    public void setConverter(Converter<String, ?> converter) {
        this.converter = (Converter<String, Object>)converter;
        markAsDirty();
    }

    @Override
    public void addValueChangeListener(Property.ValueChangeListener listener) {
        valueChangeListeners.put(listener,
                ComponentUtil.addListener(this, ValueChangeEvent.class,
                       event -> listener.valueChange(event)));
    }

    @Override
    public void removeValueChangeListener(Property.ValueChangeListener listener) {
        if (valueChangeListeners.containsKey(listener)) {
            valueChangeListeners.remove(listener).remove();
        }
    }

//*****************************************
// Server-side-only implementation details.
//*****************************************

    @Override
    public void beforeClientResponse(boolean initial) {
        // Overwrites the whole class attribute of the wrapper with its internal styles. User
        // styles live on the VLabel.
        getElement().setAttribute("class", String.join(" ", getInternalStyles()));
        if (vCaption != null) {
            vCaption.setAttribute("class", createVCaptionClassNames());
        }
    }

    private String createVCaptionClassNames() {
        // Caption classes are v-caption, v-disabled when disabled, and v-caption-<style> for each
        // custom style. For example, the style "big" gives v-caption-big.
        final Stream<String> vCaptionClasses =
                Stream.concat(
                    Stream.of(V_CAPTION, isEnabled() ? "" : "v-disabled"),
                    getCustomStyles().stream().map(styleClass -> V_CAPTION + "-" + styleClass));
        // The set drops duplicates, and the class order is not preserved.
        return String.join(" ", vCaptionClasses.collect(Collectors.toSet()));
    }

    /**
     * Removes the caption element if a caption was previously set.
     */
    private void removeCaption() {
        // Restores display: contents, so the wrapper again takes no layout box once it has no
        // caption.
        getElement().getStyle().set("display", "contents");
        getElement().removeChild(vCaption);
        vCaption = null;
        vCaptionText = null;
        removeInternalStyles(V_HAS_CAPTION, V_CAPTION_ON_TOP);
        vLabel.removeAriaLabelledBy();
    }

    /**
     * Adds the caption element to the Label if it doesn't already exist;
     * otherwise updates the text of the existing caption element.
     */
    private void addCaption() {
        // An existing caption only needs its text refreshed.
        if (vCaption != null) {
            updateVCaptionText();
            return;
        }

        // With a caption, the wrapper must be a real box again.
        getElement().getStyle().remove("display");
        addCaptionElements();
        setCaptionHtmlForAttribute();
        addInternalStyles(V_HAS_CAPTION, V_CAPTION_ON_TOP);
        // Links the VLabel to the caption for assistive technology.
        vLabel.setAriaLabelledBy(captionId);
    }

    /**
     * Sets the caption text for an existing captionElement.
     */
    private void updateVCaptionText() {
        if (getCaption() == null) {
            return;
        }
        // An empty caption renders a non-breaking space, so the caption element is not empty.
        final String text = getCaption().isEmpty() ? "\u00a0" : getCaption();
        if (isCaptionAsHtml()) {
            // HTML captions are inserted unescaped through innerHTML.
            vCaptionText.setProperty("innerHTML", text);
        } else {
            vCaptionText.setText(text);
        }
    }

    /**
     * Adds the necessary Elements for showing captions to the Label.
     */
    private void addCaptionElements() {
        if (vCaption != null) {
            return;
        }
        vCaptionText = ElementFactory.createSpan();
        vCaptionText.getClassList().add(V_CAPTIONTEXT);
        updateVCaptionText();

        vCaption = ElementFactory.createDiv();
        vCaption.setAttribute("id", captionId);
        vCaption.appendChild(vCaptionText);

        // Index 0 places the caption before the VLabel element.
        getElement().insertChild(0, vCaption);
    }

    /**
     * Points the caption's 'for' attribute to the label element's id.
     */
    private void setCaptionHtmlForAttribute() {
        if (vCaption == null) {
            return;
        }
        if (!getId().isPresent()) {
            // The label has no id yet, so generate one to link the caption to it.
            vLabel.setId(generateId());
            isLabelUsingServerGeneratedId = true;
        }
        vCaption.setAttribute("for", getId().get());
    }

    private String generateId() {
        // Incremented first, so the first id is "lcp-label-1".
        return "lcp-label-" + idCounter.incrementAndGet();
    }

    /**
     * Value change event fired by the label.
     */
    public static class ValueChangeEvent extends Event implements Property.ValueChangeEvent {

        public ValueChangeEvent(final Label source) {
            super(source);
        }

        @Override
        public Property getProperty() {
            // The source is always the Label passed to the constructor, so this cast holds.
            return (Property)getSource();
        }
    }
}
