package com.vaadin.featurepack.ui;

import com.vaadin.featurepack.data.ui.Field;
import com.vaadin.featurepack.util.TooltipUtils;
import com.vaadin.flow.component.Component;
import com.vaadin.flow.component.HasLabel;
import com.vaadin.flow.component.HasTheme;
import com.vaadin.flow.component.HasValue;
import com.vaadin.flow.component.Tag;
import com.vaadin.flow.component.dependency.CssImport;
import com.vaadin.flow.component.dependency.JsModule;
import com.vaadin.flow.component.popover.Popover;

import java.util.UUID;
import java.util.stream.Stream;

/**
 * FormLayout implements traditional form style layout of components.
 */
@Tag("div")
@CssImport.Container({
        @CssImport("./ordered-layout.css"),
        @CssImport("./margin.css"
        )
})
@JsModule("./form-layout-styles.js")
public class FormLayout extends AbstractOrderedLayout {

    private static final String CLASSNAME = "v-formlayout";

    public static final String IN_FORM_LAYOUT_THEME = "in-form-layout";

    /**
     * Internal table.
     */
    private final HtmlTable table = new HtmlTable();

    /**
     * Constructor for a new form layout.
     *
     * <p>
     * Use the {@link #addComponent(Component)} method to add children to the
     * layout.
     * </p>
     */
    public FormLayout() {
        super(true);
        add(table);

        setPrimaryStyleName(CLASSNAME);

        // By default we have a top and bottom margins
        setMargin(new MarginInfo(true, false));

        addStyleName("outlined");
    }

    /**
     * Constructor for a new form layout with fields.
     *
     * @param components The components to add to the FormLayout.
     */
    public FormLayout(Component... components) {
        this();
        addComponents(components);
    }

    /**
     * Form doesn't support expand ratios.
     *
     * @deprecated The FormLayout does not support expand ratios.
     */
    @Deprecated
    @Override
    public float getExpandRatio(final Component component) {
        // Always 0, and setExpandRatio ignores its input, because rows are sized by the table.
        return 0;
    }

    @Override
    public void setExpandRatio(final Component component, final float ratio) {
        // not supported
    }

    /**
     * Adds the component into this container. The component is added as a
     * new last row of the form.
     */
    @Override
    public void addComponent(final Component c) {

        // The internal table is added directly. Wrapping it would put the table inside one of its
        // own rows.
        if (c == table) {
            super.addComponent(c);
            return;
        }
        
        // The theme name lets child styles change inside a form.
        if (c instanceof HasTheme) {
            ((HasTheme) c).addThemeName(IN_FORM_LAYOUT_THEME);
        }
        
        // Create a new row with a component
        final FormRow row = new FormRow(c);
        this.table.addComponent(row);
    }

    @Override
    public void removeComponent(Component c) {
        // Every table child is cast to FormRow. Only the first row holding the component is
        // removed, and nothing happens if no row holds it.
        table.getChildren().map(FormRow.class::cast)
                .filter(formRow -> formRow.getContent().equals(c)).findFirst()
                .ifPresent(table::remove);
    }

    @Override
    public int getComponentIndex(Component component) {
        // Returns -1 when the component is not in the form.
        return table.getChildren().map(FormRow.class::cast)
                .map(FormRow::getContent).toList().indexOf(component);
    }

    @Override
    public Component getComponent(int index) throws IndexOutOfBoundsException {
        if (index >= 0 && index < table.getComponentCount()) {
            return table.getChildren().skip(index).findFirst()
                    .map(FormRow.class::cast).map(FormRow::getContent)
                    .orElseThrow();
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public void addComponent(Component c, int index)
            throws IndexOutOfBoundsException {
        int componentCount = table.getComponentCount();
        // An index equal to the count is allowed and appends.
        if (index < 0 || index > componentCount) {
            throw new IndexOutOfBoundsException();
        }
        // Appending goes through add(c). Any other index inserts a new row directly at that
        // position.
        if (componentCount == 0 || index == componentCount) {
            add(c);
        } else {
            if (c instanceof HasTheme) {
                ((HasTheme) c).addThemeName(IN_FORM_LAYOUT_THEME);
            }

            // Create a new row with a component
            final FormRow row = new FormRow(c);
            table.addComponentAtIndex(index, row);
        }
    }

    HtmlTable getTable() {
        return table;
    }
    
    @Override
    protected void setSlotClasses() {
        // no slot classes needed
    }

    @Override
    public Stream<Component> getChildren() {
        // Returns the wrapped components, not the table or its rows.
        return this.table.getChildren().map(FormRow.class::cast)
                .map(FormRow::getContent);
    }

    // The captions are drawn in the browser, so call this after a caption or required flag changes
    // to draw them again.
    public void updateCaptions() {
        table.getChildren().map(FormRow.class::cast)
                .forEach(FormRow::updateCaption);
    }

    /**
     * An Element Container that contains two TableDataCell's, one for the
     * caption and one for the content. Acts as a proxy for direct access to the
     * caption and content.
     */
    final static class FormRow extends TableRow {
        private final TableDataCell captionCell;
        private final TableDataCell contentCell;

        FormRow(Component c) {
            super();
            addStyleName("v-formlayout-row");

            captionCell = new TableDataCell();
            captionCell.addStyleName("v-formlayout-captioncell");
            contentCell = new TableDataCell(c);
            contentCell.addStyleName("v-formlayout-contentcell");
            // Called before the cells are added. The caption script uses closest('tr'), so it only
            // has effect once the component is inside the row in the browser.
            updateCaption();
            add(captionCell, contentCell);
        }

        /**
         * Get component of the FormRow from TableDataCell Container.
         */
        Component getContent() {
            return contentCell.getContent();
        }

        public void updateCaption() {
            final Component component = getContent();
            // Blank or missing labels become "".
            String labelText = component instanceof HasLabel labeledComponent
                    && labeledComponent.getLabel() != null
                    && !labeledComponent.getLabel().isBlank()
                    ? labeledComponent.getLabel()
                    : "";
            // For these components the caption replaces any HasLabel label, even when the caption
            // is null.
            if (component instanceof FAbstractComponent) {
                final FAbstractComponent abstractComponent = (FAbstractComponent) component;
                labelText = abstractComponent.getCaption();
                final Popover tooltip = TooltipUtils.getPopover(abstractComponent.getFlowComponent());
                if (tooltip != null) {
                    // The row gets a new random id on each call, and the popover targets the whole
                    // row.
                    final String id = UUID.randomUUID().toString();
                    setId(id);
                    tooltip.setFor(id);
                }
            }
            boolean required = component instanceof HasValue
                    && ((HasValue<?, ?>) component).isRequiredIndicatorVisible();
            // Field.isRequired replaces the required-indicator flag.
            if (component instanceof Field) {
                final Field<?> field = (Field<?>) component;
                required = field.isRequired();
            }
            // Writes the first cell of the row. The text is taken from the slotted label, then
            // own v-caption (a field's span, a Label's div), then labelText. labelText goes through
            // textContent, so its markup arrives escaped. Checkbox rows get an empty caption cell
            // and keep their own v-caption.
            component.getElement().executeJs(""
                    + "        const vCaption = this.querySelector(':scope > .v-caption');\n"
                    + "        const textCaption = document.createElement('span');\n"
                    + "        textCaption.textContent = $0;\n"
                    + "        if ($1) {\n"
                    + "            this.closest('tr').firstChild.innerHTML = `<span>` + (this.querySelector('span[slot=\"label\"]')?.innerHTML || vCaption?.innerHTML || textCaption.innerHTML) + `</span><span class=\"v-required-field-indicator\">*</span>`;\n"
                    + "        } else {\n"
                    + "            this.closest('tr').firstChild.innerHTML = `<span>` + (this.querySelector('span[slot=\"label\"]')?.innerHTML || vCaption?.innerHTML || textCaption.innerHTML) + `</span>`;\n"
                    + "        }\n"
                    + "        if(vCaption && this.tagName.toLowerCase() !== 'vaadin-checkbox') {\n"
                    + "            vCaption.style.display = 'none';\n"
                    + "        }\n"
                    + "        // clear label columns for checkboxes\n"
                    + "        if (this.tagName.toLowerCase() === 'vaadin-checkbox') {\n"
                    + "            this.closest('tr').firstChild.innerText = '';\n"
                    + "        }\n", labelText != null ? labelText : "",
                    required);
        }
    }
}
