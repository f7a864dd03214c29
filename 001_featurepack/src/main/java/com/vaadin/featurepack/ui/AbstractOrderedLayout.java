package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;
import com.vaadin.flow.dom.Style;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Layout of components one after the other. Spacing and margins are classes of the layout
 * (v-spacing, v-margin-top/-right/-bottom/-left), styled by ordered-layout.css and margin.css. The
 * expand ratio and alignment of each child are written to the child's style by
 * {@link #setSlotClasses()} before each response.
 */
public abstract class AbstractOrderedLayout extends AbstractComponentContainer
        implements Layout, Layout.SpacingHandler, Layout.MarginHandler, Layout.AlignmentHandler {

    private static final String SPACING = "v-spacing";
    private static final String MARGIN_TOP = "v-margin-top";
    private static final String MARGIN_RIGHT = "v-margin-right";
    private static final String MARGIN_BOTTOM = "v-margin-bottom";
    private static final String MARGIN_LEFT = "v-margin-left";

    private boolean spacing;

    private MarginInfo margin = new MarginInfo(false, false);

    private final Map<Component, Float> expandRatios = new HashMap<>();

    private final Map<Component, Alignment> alignments = new HashMap<>();

    private Alignment defaultComponentAlignment = Alignment.TOP_LEFT;

    /**
     * @param spacing
     *            whether the layout starts with spacing between its components
     */
    protected AbstractOrderedLayout(boolean spacing) {
        setSpacing(spacing);
    }

    // Every component goes through addComponent, which subclasses override.
    @Override
    public void add(Component... components) {
        for (Component c : components) {
            addComponent(c);
        }
    }

    @Override
    public void remove(Component... components) {
        for (Component c : components) {
            removeComponent(c);
        }
    }

    // The component gets the default alignment.
    @Override
    public void addComponent(Component c) {
        super.addComponent(c);
        alignments.put(c, defaultComponentAlignment);
        markAsDirty();
    }

    public void addComponent(Component c, int index) throws IndexOutOfBoundsException {
        addComponentAtIndex(index, c);
        alignments.put(c, defaultComponentAlignment);
        markAsDirty();
    }

    // Also drops the expand ratio and alignment and their styles.
    @Override
    public void removeComponent(Component c) {
        super.removeComponent(c);
        expandRatios.remove(c);
        alignments.remove(c);
        c.getElement().getStyle().remove("flex-grow").remove("align-self");
    }

    public void addComponentsAndExpand(Component... components) {
        addComponents(components);
        for (Component c : components) {
            setExpandRatio(c, 1);
        }
    }

    // -1 when the component is not in the layout.
    public int getComponentIndex(Component component) {
        return indexOf(component);
    }

    public Component getComponent(int index) throws IndexOutOfBoundsException {
        List<Component> children = getChildren().toList();
        return children.get(index);
    }

    /**
     * A component with a ratio above 0 takes that share of the space left by the others.
     */
    public void setExpandRatio(Component component, float ratio) {
        expandRatios.put(component, ratio);
        markAsDirty();
    }

    public float getExpandRatio(Component component) {
        return expandRatios.getOrDefault(component, 0f);
    }

    @Override
    public void setSpacing(boolean enabled) {
        spacing = enabled;
        if (enabled) {
            addInternalStyles(SPACING);
        } else {
            removeInternalStyles(SPACING);
        }
    }

    @Override
    public boolean isSpacing() {
        return spacing;
    }

    @Override
    public void setMargin(boolean enabled) {
        setMargin(new MarginInfo(enabled, enabled));
    }

    @Override
    public void setMargin(MarginInfo marginInfo) {
        margin = marginInfo;
        removeInternalStyles(MARGIN_TOP, MARGIN_RIGHT, MARGIN_BOTTOM, MARGIN_LEFT);
        if (marginInfo.hasVertical()) {
            addInternalStyles(MARGIN_TOP, MARGIN_BOTTOM);
        }
        if (marginInfo.hasHorizontal()) {
            addInternalStyles(MARGIN_RIGHT, MARGIN_LEFT);
        }
    }

    @Override
    public MarginInfo getMargin() {
        return margin;
    }

    @Override
    public void setComponentAlignment(Component childComponent, Alignment alignment) {
        alignments.put(childComponent, alignment);
        markAsDirty();
    }

    @Override
    public Alignment getComponentAlignment(Component childComponent) {
        return alignments.getOrDefault(childComponent, defaultComponentAlignment);
    }

    @Override
    public void setDefaultComponentAlignment(Alignment defaultAlignment) {
        defaultComponentAlignment = defaultAlignment;
    }

    @Override
    public Alignment getDefaultComponentAlignment() {
        return defaultComponentAlignment;
    }

    @Override
    public void beforeClientResponse(boolean initial) {
        super.beforeClientResponse(initial);
        setSlotClasses();
    }

    /**
     * Writes each child's expand ratio (flex-grow) and alignment (align-self) to its style. The
     * style is used, not the class, because a classic child rewrites its class attribute on each
     * response.
     */
    protected void setSlotClasses() {
        getChildren().forEach(child -> {
            Style style = child.getElement().getStyle();
            float ratio = getExpandRatio(child);
            if (ratio > 0) {
                style.set("flex-grow", Float.toString(ratio));
            } else {
                style.remove("flex-grow");
            }
            style.set("align-self", getComponentAlignment(child).getAlignSelf());
        });
    }
}
