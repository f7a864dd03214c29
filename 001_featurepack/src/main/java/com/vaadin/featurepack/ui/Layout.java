package com.vaadin.featurepack.ui;

import com.vaadin.flow.component.Component;

import java.io.Serializable;

/**
 * Container whose implementations can add spacing, margin and alignment control through the nested
 * handler interfaces.
 */
public interface Layout extends ComponentContainer {

    /**
     * Interface used by {@link Layout} implementations to control spacing
     * between contained components.
     *
     */
    public interface SpacingHandler extends Serializable {

        /**
         * Enable spacing between components.
         *
         * @param enabled
         *            if <code>true</code> spacing will be enabled, else spacing
         *            will be disabled.
         */
        public void setSpacing(boolean enabled);

        /**
         * Is the spacing enabled?
         *
         * @return <code>true</code> if spacing is enabled, <code>false</code>
         *         otherwise.
         */
        public boolean isSpacing();

    }

    /**
     * Interface used by {@link Layout} implementations that have configurable
     * margins.
     *
     */
    public interface MarginHandler extends Serializable {

        /**
         * Enables or disables the margin on all sides of the layout.
         *
         * @param enabled
         *            set to <code>true</code> to enable the margin, set to
         *            <code>false</code> to disable.
         *
         */
        public void setMargin(boolean enabled);

        /**
         * Sets the margins of the layout side by side, as described by the
         * given margin information.
         *
         * @param marginInfo
         */
        public void setMargin(MarginInfo marginInfo);

        /**
         * Gets the margin information of the component.
         *
         * @return {@link MarginInfo}
         */
        public MarginInfo getMargin();

    }

    /**
     * Interface used by {@link Layout} implementation that allow configuration
     * of how components are aligned within the layout.
     *
     */
    public interface AlignmentHandler extends Serializable {

        /**
         * Sets the component alignment for a contained component. If you want
         * to set a default alignment for all added components, use
         * {@link #setDefaultComponentAlignment(Alignment)}.
         *
         * @param childComponent
         *            The component to align
         * @param alignment
         *            The alignment to use for the given component
         */
        public void setComponentAlignment(Component childComponent,
                Alignment alignment);

        /**
         * Gets the component alignment for a contained component. If you want
         * to get the default alignment used for all added components, use
         * {@link #getDefaultComponentAlignment()}.
         *
         * @param childComponent
         *            The component to return the alignment for
         * @return The alignment for the given component
         */
        public Alignment getComponentAlignment(Component childComponent);

        /**
         * Sets the default alignment for new components that are added to this
         * container.
         *
         * @param defaultAlignment
         *            The default alignment
         */
        public void setDefaultComponentAlignment(Alignment defaultAlignment);

        /**
         * Returns the current default alignment for newly added components.
         *
         * @return The current default alignment
         */
        public Alignment getDefaultComponentAlignment();

    }

}
