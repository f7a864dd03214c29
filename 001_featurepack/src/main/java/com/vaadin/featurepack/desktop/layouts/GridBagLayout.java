/*
 * Lays out a container's children on a CSS grid by turning each child's GridBagConstraints into
 * inline custom properties and a fill attribute, which a stylesheet and script loaded on attach
 * turn into grid placement. Each add or setConstraints reruns update. Update first gives every
 * component an effective cell and span, in the order getComponents returns them. It then writes
 * each component's anchor, fill, insets and internal padding styles. Placement keeps two maps
 * (next free column per row and next free row per column) plus the grid's row and column counts,
 * and rebuilds all of them on every pass.
 */
package com.vaadin.featurepack.desktop.layouts;

import com.vaadin.featurepack.desktop.geometry.Insets;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class GridBagLayout extends AbstractLayout {

    /**
     * Holds the layout's own constraints for each component. Update writes the computed effective
     * position and size into these objects, and getInternalConstraints adds default constraints
     * for any component that has no entry.
     */
    private final HashMap<Component, GridBagConstraints> constraintMap = new HashMap<>();

    /**
     * Next free column per row, or -2 once a component with gridwidth REMAINDER covers that row. Rows
     * with no entry count as free from column 0.
     */
    private final Map<Integer, Integer> availableColumnByRowMap = new LinkedHashMap<>();
    /**
     * Next free row per column, or -2 once a component with gridheight REMAINDER covers that column.
     */
    private final Map<Integer, Integer> availableRowByColumnMap = new LinkedHashMap<>();

    /**
     * Exclusive end row and column of the grid after the first placement pass: the largest getY1
     * and getX1 among all components, with REMAINDER sizes counted as 1. The second pass uses them
     * to stretch REMAINDER spans.
     */
    private int rowCount = 0;
    private int columnCount = 0;

    /**
     * Adds the stylesheet and the script that defines window.Vaadin.Flow.gridBagLayout before
     * calling its init on the container element.
     */
    protected void onContainerAttach(AttachEvent event) {
        event.getUI().getPage().addStyleSheet("vfp-grid-bag-layout.css");
        event.getUI().getPage().addJavaScript("vfp-grid-bag-layout.js");
        this.getContainer().getElement().executeJs("window.Vaadin.Flow.gridBagLayout.init($0)", this.getContainer().getElement());
    }

    @Override
    public void setContainer(Component container) {
        // Cleanup must run before super.setContainer, because getContainer still returns the old
        // container until then. The old container's marker attribute and every child's vfp styles
        // are removed, and the client script is torn down only while the container is attached.
        // All stored constraints are dropped, so components in the new container start from
        // defaults.
        var current = this.getContainer();

        if (null != current) {
            current.getElement().removeAttribute("vfp-grid-bag-layout");
            current.getChildren().forEach(this::clearComponentState);

            if (current.isAttached()) {
                current.getElement().executeJs("window.Vaadin.Flow.gridBagLayout.destroy($0)", current.getElement());
            }

            this.constraintMap.clear();
        }

        super.setContainer(container);

        if (null != container) {
            container.getElement().setAttribute("vfp-grid-bag-layout", "");
        }
    }

    @Override
    public void addComponent(Component component) {
        // Rejects null; the new component is placed by the constraints set for it, or by defaults.
        Objects.requireNonNull(component, "Component must not be null");
        // Recomputes placement and styles for every component, since the automatic positions of
        // components depend on everything placed before them.
        update();
    }

    @Override
    public void removeComponent(Component component) {
        Objects.requireNonNull(component, "Component must not be null");
        // Only the removed component's entry and styles are cleared; the other components keep the
        // positions set by the last update until the next add or setConstraints.
        this.constraintMap.remove(component);
        clearComponentState(component);
    }

    /**
     * Removes every custom property and the fill attribute that update can write, so a component
     * taken out of the layout keeps no grid styling.
     */
    private void clearComponentState(Component component) {
        component.getElement().removeAttribute("vfp-fill");
        component.getStyle().remove("--vfp-margin-top");
        component.getStyle().remove("--vfp-margin-right");
        component.getStyle().remove("--vfp-margin-bottom");
        component.getStyle().remove("--vfp-margin-left");
        component.getStyle().remove("--vfp-align-self");
        component.getStyle().remove("--vfp-justify-self");
        component.getStyle().remove("--vfp-padding-width");
        component.getStyle().remove("--vfp-padding-height");
        component.getStyle().remove("--vfp-grid-column");
        component.getStyle().remove("--vfp-grid-row");
    }

    public void setConstraints(Component component, Object constraintsObject) {

        // Any value that is not a GridBagConstraints, null included, is rejected with
        // IllegalArgumentException. The map stores the result of clone() rather than the caller's
        // object, because update writes effective fields into the stored object. The whole grid is
        // then recomputed.
        if (constraintsObject instanceof GridBagConstraints constraints) {
            this.constraintMap.put(component, constraints.clone());
            update();
        } else {
            throw new IllegalArgumentException("Constraints must be an instance of GridBagConstraints");
        }
    }

    private void update() {
        this.updateComponentPositions();

        // Each style setter either sets or removes its properties, so a component whose
        // constraints went back to defaults loses the styles an earlier update gave it.
        this.getComponents().forEach(component -> {
            GridBagConstraints constraints = getInternalConstraints(component);

            setComponentInsets(component, constraints);
            setComponentAnchor(component, constraints);
            setComponentFill(component, constraints);
            setComponentIpad(component, constraints);
        });
    }

    // A RELATIVE grid position is placed automatically; a REMAINDER grid size extends to the last row/column in use.
    private void updateComponentPositions() {
        // Maps and counts start empty on every run, so placement depends only on the current
        // components, their constraints and the order getComponents returns them in.
        this.availableColumnByRowMap.clear();
        this.availableRowByColumnMap.clear();
        this.rowCount = 0;
        this.columnCount = 0;

        this.getComponents().forEach(component -> {
            GridBagConstraints constraints = getInternalConstraints(component);

            // Takes the first row not covered by a REMAINDER width, then the next free column in it. For
            // example, two fully automatic 1x1 components land at (0,0) and (1,0).
            if (constraints.gridx == GridBagConstraints.RELATIVE && constraints.gridy == GridBagConstraints.RELATIVE) {
                constraints.effectiveY = getAvailableRow(0);
                constraints.effectiveX = getAvailableColumnByRow(constraints.effectiveY);

            } else if (constraints.gridx == GridBagConstraints.RELATIVE) {
                // Explicit row, automatic column: takes that row's next free column, or 0 if a
                // REMAINDER width covers the row.
                constraints.effectiveY = constraints.gridy;
                constraints.effectiveX = getAvailableColumnByRow(constraints.gridy);

            } else if (constraints.gridy == GridBagConstraints.RELATIVE) {
                // Explicit column, automatic row: takes the row below everything placed in that
                // column so far, or 0 if a REMAINDER height covers the column.
                constraints.effectiveX = constraints.gridx;
                constraints.effectiveY = getAvailableRowByColumn(constraints.gridx);

            } else {
                // Fully explicit positions are used as given; nothing checks them against cells
                // already taken.
                constraints.effectiveX = constraints.gridx;
                constraints.effectiveY = constraints.gridy;
            }

            // A REMAINDER size counts as 1 here so it does not enlarge the grid. The real extent is set
            // in the second pass, once rowCount and columnCount are final.
            constraints.effectiveWidth = (constraints.gridwidth == GridBagConstraints.REMAINDER ? 1 : constraints.gridwidth);
            constraints.effectiveHeight = (constraints.gridheight == GridBagConstraints.REMAINDER ? 1 : constraints.gridheight);

            // The maps are updated before the next component is placed, which is what lets later
            // automatic positions skip the cells this one covers.
            this.updateAvailableColumnByRowMap(constraints);
            this.updateAvailableRowByColumnMap(constraints);

            // getY1 and getX1 act as exclusive ends, matching the loop bounds in the map updates
            // and the +1 grid-line shift in setComponentPosition.
            this.rowCount = Math.max(this.rowCount, constraints.getY1());
            this.columnCount = Math.max(this.columnCount, constraints.getX1());
        });

        this.getComponents().forEach(component -> {
            GridBagConstraints constraints = getInternalConstraints(component);

            if (constraints.gridwidth == GridBagConstraints.REMAINDER) {
                // Stretches to the last column in use. For example, columnCount 4 and effectiveX 1
                // give width 3, covering columns 1 to 3.
                constraints.effectiveWidth = (this.columnCount - constraints.effectiveX);
            }

            if (constraints.gridheight == GridBagConstraints.REMAINDER) {
                // Same for rows: rowCount 3 and effectiveY 0 give height 3.
                constraints.effectiveHeight = (this.rowCount - constraints.effectiveY);
            }

            // Position styles are written only here, after spans are final, so grid-column and
            // grid-row include any stretched REMAINDER extent.
            this.setComponentPosition(component, constraints);
        });
    }

    private int getAvailableRow(int startRow) {

        int row = startRow;

        // Rows with no entry default to 0, so the loop stops at the first row not marked -2. For
        // example, if rows 0 and 1 are marked, startRow 0 yields 2.
        while (this.availableColumnByRowMap.getOrDefault(row, 0) == -2) {
            ++row;
        }

        return row;
    }

    private int getAvailableRowByColumn(int column) {
        int row = this.availableRowByColumnMap.getOrDefault(column, 0);
        // A column covered by a REMAINDER height reports row 0, so placement in it starts again at the
        // top.
        return (row == -2) ? 0 : row;
    }

    private int getAvailableColumnByRow(int row) {
        int column = this.availableColumnByRowMap.getOrDefault(row, 0);
        // A row marked -2 reports column 0. Only the explicit-row case can reach this, because the
        // fully automatic case has already skipped such rows.
        return (column == -2) ? 0 : column;
    }

    private void updateAvailableColumnByRowMap(GridBagConstraints constraints) {
        // Each row the component spans has its next free column raised to the component's end
        // column. A REMAINDER width marks the row -2 instead, and a -2 row stays -2 for the rest
        // of the pass. Because the maximum is kept, columns left empty to the left are not reused:
        // next free 1 and a component ending at 5 give 5.
        for (int row = constraints.getY0(); row < constraints.getY1(); ++row) {
            int column = this.availableColumnByRowMap.getOrDefault(row, 0);

            if (constraints.gridwidth == GridBagConstraints.REMAINDER) {
                column = -2;
            }

            if (column != -2) {
                column = Math.max(column, constraints.getX1());
            }

            this.availableColumnByRowMap.put(row, column);
        }
    }

    private void updateAvailableRowByColumnMap(GridBagConstraints constraints) {
        // Same rule for each spanned column's next free row, with a REMAINDER height marking the
        // column -2.
        for (int column = constraints.getX0(); column < constraints.getX1(); ++column) {
            int row = this.availableRowByColumnMap.getOrDefault(column, 0);

            if (constraints.gridheight == GridBagConstraints.REMAINDER) {
                row = -2;
            }

            if (row != -2) {
                row = Math.max(row, constraints.getY1());
            }

            this.availableRowByColumnMap.put(column, row);
        }
    }

    private void setComponentPosition(Component component, GridBagConstraints constraints) {
        // CSS grid lines count from 1, so the 0-based start and exclusive end both shift by one.
        // For example, X0 0 and X1 2 become "1 / 3".
        component.getStyle().set("--vfp-grid-column", String.format("%d / %d", (constraints.getX0() + 1), (constraints.getX1() + 1)));
        component.getStyle().set("--vfp-grid-row", String.format("%d / %d", (constraints.getY0() + 1), (constraints.getY1() + 1)));
    }

    private void setComponentFill(Component component, GridBagConstraints constraints) {
        // Values other than BOTH, HORIZONTAL and VERTICAL remove the attribute, leaving the stylesheet's default.
        final String fill = switch (constraints.fill) {
            case GridBagConstraints.BOTH -> "both";
            case GridBagConstraints.HORIZONTAL -> "horizontal";
            case GridBagConstraints.VERTICAL -> "vertical";
            default -> null;
        };

        if (null != fill) {
            component.getElement().setAttribute("vfp-fill", fill);
        } else {
            component.getElement().removeAttribute("vfp-fill");
        }
    }

    private void setComponentAnchor(Component component, GridBagConstraints constraints) {

        // Anchors PAGE_START to LAST_LINE_END set both axes together; any other value clears both properties.
        switch (constraints.anchor) {
            case GridBagConstraints.PAGE_START -> {
                component.getStyle().set("--vfp-align-self", "start");
                component.getStyle().set("--vfp-justify-self", "center");
            }
            case GridBagConstraints.PAGE_END -> {
                component.getStyle().set("--vfp-align-self", "end");
                component.getStyle().set("--vfp-justify-self", "center");
            }
            case GridBagConstraints.LINE_START -> {
                component.getStyle().set("--vfp-align-self", "center");
                component.getStyle().set("--vfp-justify-self", "start");
            }
            case GridBagConstraints.LINE_END -> {
                component.getStyle().set("--vfp-align-self", "center");
                component.getStyle().set("--vfp-justify-self", "end");
            }
            case GridBagConstraints.FIRST_LINE_START -> {
                component.getStyle().set("--vfp-align-self", "start");
                component.getStyle().set("--vfp-justify-self", "start");
            }
            case GridBagConstraints.FIRST_LINE_END -> {
                component.getStyle().set("--vfp-align-self", "start");
                component.getStyle().set("--vfp-justify-self", "end");
            }
            case GridBagConstraints.LAST_LINE_START -> {
                component.getStyle().set("--vfp-align-self", "end");
                component.getStyle().set("--vfp-justify-self", "start");
            }
            case GridBagConstraints.LAST_LINE_END -> {
                component.getStyle().set("--vfp-align-self", "end");
                component.getStyle().set("--vfp-justify-self", "end");
            }
            default -> {
                component.getStyle().remove("--vfp-align-self");
                component.getStyle().remove("--vfp-justify-self");
            }
        }
    }

    private void setComponentInsets(Component component, GridBagConstraints constraints) {

        Insets insets = constraints.insets;
        // Margins are written only if at least one side is positive. In that case all four sides
        // are set, zero or negative ones included; for example, top 0 and right 5 give "0px" and
        // "5px".
        boolean noInsets = insets.left <= 0 && insets.right <= 0 && insets.top <= 0 && insets.bottom <= 0;

        if (!noInsets) {
            component.getStyle().set("--vfp-margin-top", String.format("%dpx", insets.top));
            component.getStyle().set("--vfp-margin-right", String.format("%dpx", insets.right));
            component.getStyle().set("--vfp-margin-bottom", String.format("%dpx", insets.bottom));
            component.getStyle().set("--vfp-margin-left", String.format("%dpx", insets.left));
        } else {
            component.getStyle().remove("--vfp-margin-top");
            component.getStyle().remove("--vfp-margin-right");
            component.getStyle().remove("--vfp-margin-bottom");
            component.getStyle().remove("--vfp-margin-left");

        }
    }

    private void setComponentIpad(Component component, GridBagConstraints constraints) {

        // Each axis is handled on its own; a zero or negative ipad removes that axis's property.
        if (constraints.ipadx > 0) {
            component.getStyle().set("--vfp-padding-width", String.format("%dpx", constraints.ipadx));
        } else {
            component.getStyle().remove("--vfp-padding-width");
        }

        if (constraints.ipady > 0) {
            component.getStyle().set("--vfp-padding-height", String.format("%dpx", constraints.ipady));
        } else {
            component.getStyle().remove("--vfp-padding-height");
        }
    }

    public Object getConstraints(Component component) {
        final GridBagConstraints constraints = this.constraintMap.get(component);
        // Returns a clone() of the stored constraints, carrying the effective fields from the last
        // update, or a new default instance. Unlike getInternalConstraints, this does not add the
        // default to the map.
        return (null == constraints) ? new GridBagConstraints() : constraints.clone();
    }

    private GridBagConstraints getInternalConstraints(Component component) {
        // computeIfAbsent stores the defaults, so both placement passes and the style setters work
        // on the same object and the first pass's effective values carry into the second.
        return this.constraintMap.computeIfAbsent(component, c -> new GridBagConstraints());
    }
}
