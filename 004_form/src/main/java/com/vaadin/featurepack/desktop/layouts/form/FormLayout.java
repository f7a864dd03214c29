package com.vaadin.featurepack.desktop.layouts.form;

import com.vaadin.featurepack.desktop.layouts.AbstractLayout;
import com.vaadin.featurepack.desktop.layouts.form.CellConstraints.Alignment;
import com.vaadin.flow.component.AttachEvent;
import com.vaadin.flow.component.Component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

/**
 * Implementation of a FormLayout based on HTML CSS Grid.
 */
public class FormLayout extends AbstractLayout {
	private final List<ColumnSpec> columnSpecs;
	private final List<RowSpec> rowSpecs;
	private final Map<Component, CellConstraints> constraintMap = new HashMap<>();

	/**
	 * Creates a {@code FormLayout} without any columns and rows. Columns and rows
	 * can be added later.
	 * 
	 * @see #appendColumn(ColumnSpec)
	 * @see #appendRow(RowSpec)
	 * @see #insertColumn(int, ColumnSpec)
	 * @see #insertRow(int, RowSpec)
	 */
	public FormLayout() {
		this(new ColumnSpec[0], new RowSpec[0]);
	}

	/**
	 * Creates a new FormLayout with the specified columns and rows, given as String
	 * specifications.
	 * 
	 * @param encodedColumnSpecs a comma separated list of column descriptions
	 * @param encodedRowSpecs    a comma separated list of row descriptions
	 * @see ColumnSpec#decodeSpecs(String)
	 * @see RowSpec#decodeSpecs(String)
	 */
	public FormLayout(String encodedColumnSpecs, String encodedRowSpecs) {
		this(ColumnSpec.decodeSpecs(encodedColumnSpecs), RowSpec.decodeSpecs(encodedRowSpecs));
	}

	/**
	 * Creates a new FormLayout with the given columns and rows.
	 * 
	 * @param colSpecs list of columns
	 * @param rowSpecs list of rows
	 * @throws NullPointerException if at least one of the specs is null
	 */
	public FormLayout(final ColumnSpec[] colSpecs, final RowSpec[] rowSpecs) {
		Objects.requireNonNull(colSpecs, "Column specs must not be null");
		Objects.requireNonNull(rowSpecs, "Row specs must not be null");
		// Arrays.asList is fixed-size, so the specs are copied into an ArrayList that append,
		// insert and remove can change. Later changes to the caller's array do not reach the
		// layout.
		this.columnSpecs = new ArrayList<>(Arrays.asList(colSpecs));
		this.rowSpecs = new ArrayList<>(Arrays.asList(rowSpecs));
	}

	protected void onContainerAttach(AttachEvent event) {
		event.getUI().getPage().addStyleSheet("vfp-form-layout.css");
	}

	@Override
	public void setContainer(Component container) {
		// Cleanup runs before super.setContainer so that getContainer still returns the old
		// container here.
		final Component current = getContainer();
		if (current != null) {
			current.getElement().removeAttribute("vfp-form-layout");
			current.getStyle().set("--vfp-grid-columns", null);
			current.getStyle().set("--vfp-grid-rows", null);
			// Every placed component loses its grid styles and its constraints. Nothing carries
			// over to the new container, so components must be given constraints again.
			constraintMap.forEach((component, constraints) -> clearComponent(component));
			constraintMap.clear();
		}
		super.setContainer(container);
		// Both templates are written from the current specs, so specs added before a container is
		// set still take effect.
		if (container != null) {
			container.getElement().setAttribute("vfp-form-layout", "");
			getContainer().getStyle().set("--vfp-grid-columns", parseColumns());
			getContainer().getStyle().set("--vfp-grid-rows", parseRows());
		}
	}

	/**
	 * @throws NullPointerException if the component is null.
	 */
	public void addComponent(Component component) {
		// Only checks for null. A component gets a cell only through setConstraints.
		Objects.requireNonNull(component, "Component must not be null");
		/* Do nothing */
	}

	/**
	 * @throws NullPointerException if the component is null.
	 */
	public void removeComponent(Component component) {
		Objects.requireNonNull(component, "Component must not be null");
		// Also works for a component that never had constraints; its grid styles are removed
		// either way.
		constraintMap.remove(component);
		clearComponent(component);
	}

	private void clearComponent(Component component) {
		component.getStyle().remove("--vfp-grid-row-start");
		component.getStyle().remove("--vfp-grid-row-end");
		component.getStyle().remove("--vfp-grid-column-start");
		component.getStyle().remove("--vfp-grid-column-end");
		component.getStyle().remove("--vfp-justify-self");
		component.getStyle().remove("--vfp-align-self");
	}

	/**
	 * @param component   the component that will own the <code>constraints</code>
	 * @param constraints the <code>Object</code> that specifies the conditions that
	 *                    the <code>component</code> must maintain
	 * @see CellConstraints
	 * @throws NullPointerException     if the component or constraints are null
	 * @throws IllegalArgumentException if the constraints are not in the right type
	 * @throws IndexOutOfBoundsException if the grid coordinates are not in the right range
	 */
	public void setConstraints(final Component component, final Object constraints) {
		Objects.requireNonNull(component, "Component must not be null");
		Objects.requireNonNull(constraints, "Constraints must not be null");
		if (constraints instanceof CellConstraints) {
			// A clone is stored, so later changes to the caller's object do not move the
			// component. Row and column shifts likewise never touch the caller's object.
			final CellConstraints cc = ((CellConstraints) constraints).clone();
			// Checked against the current spec counts, so rows and columns must exist before a
			// component is placed in them.
			ensureValidGridBounds(cc, getColumnCount(), getRowCount());
			applyConstraints(component, cc);
		} else {
			throw new IllegalArgumentException("Constraints must be a CellConstraints");
		}
	}

	/**
	 * Indices are 1-based and a span must end inside the grid. With 5 columns, gridX 4 allows a
	 * gridWidth of at most 2 (columns 4 and 5).
	 */
	private void ensureValidGridBounds(final CellConstraints constraints, final int colCount, final int rowCount) {
		if (constraints.gridX <= 0) {
			throw new IndexOutOfBoundsException(
					"The column index " + constraints.gridX + " must be positive.");
		}
		if (constraints.gridX > colCount) {
			throw new IndexOutOfBoundsException(
					"The column index " + constraints.gridX + " must be less than or equal to " + colCount + ".");
		}
		if (constraints.gridX + constraints.gridWidth - 1 > colCount) {
			throw new IndexOutOfBoundsException("The grid width " + constraints.gridWidth
					+ " must be less than or equal to " + (colCount - constraints.gridX + 1) + ".");
		}
		if (constraints.gridY <= 0) {
			throw new IndexOutOfBoundsException("The row index " + constraints.gridY + " must be positive.");
		}
		if (constraints.gridY > rowCount) {
			throw new IndexOutOfBoundsException(
					"The row index " + constraints.gridY + " must be less than or equal to " + rowCount + ".");
		}
		if (constraints.gridY + constraints.gridHeight - 1 > rowCount) {
			throw new IndexOutOfBoundsException("The grid height " + constraints.gridHeight
					+ " must be less than or equal to " + (rowCount - constraints.gridY + 1) + ".");
		}

	}

	private void applyConstraints(final Component component, final CellConstraints constraints) {
		constraintMap.put(component, constraints);
		setCellCoordinates(component, constraints);
		setCellAlignment(component, constraints);
	}

	/**
	 * @param component the component which contains the returned constraints
	 * @return constraints of the component
	 * @see CellConstraints
	 * @throws NullPointerException     if the component is null
	 * @throws IllegalArgumentException if the component has no constraints
	 */
	public Object getConstraints(final Component component) {
		Objects.requireNonNull(component, "Component must not be null");
		final CellConstraints constraints = constraintMap.get(component);
		if (constraints == null)
			throw new IllegalArgumentException("There is no constraints for the given component.");
		// Returns a copy, so editing the result does not change the layout. Pass the edited copy
		// to setConstraints to apply it.
		return constraints.clone();
	}

	/**
	 * @return the number of the defined columns in this form
	 */
	public int getColumnCount() {
		return columnSpecs.size();
	}

	/**
	 * Returns the column at {@code columnIndex}.
	 * 
	 * @param columnIndex the column index
	 * @return the specified column
	 */
	public ColumnSpec getColumnSpec(int columnIndex) {
		// The index is 1-based. Index 0 or count + 1 throws IndexOutOfBoundsException from the
		// list.
		return columnSpecs.get(columnIndex - 1);
	}

	/**
	 * Appends the specified column to the end if this form layout.
	 * 
	 * @param columnSpec the column description
	 * @throws NullPointerException if <tt>columnSpec</tt> is null
	 */
	public void appendColumn(ColumnSpec columnSpec) {
		Objects.requireNonNull(columnSpec, "Column spec must not be null");
		columnSpecs.add(columnSpec);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-columns", parseColumns());
	}

	/**
	 * Inserts the specified column at the specified position in this form layout.
	 * Shifts the column currently at that position (if any) and
	 * all subsequent columns to the right (adds one to their indices).
	 * 
	 * @param columnIndex the column index
	 * @param columnSpec the column description
	 * @throws NullPointerException if <tt>columnSpec</tt> is null
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void insertColumn(int columnIndex, ColumnSpec columnSpec) {
		// The accepted range is [1, count], so a new last column must be added with appendColumn,
		// and an empty layout accepts no insert.
		if (columnIndex < 1 || columnIndex > getColumnCount())
			throw new IndexOutOfBoundsException("The column index " + columnIndex + " must be in the range [1, "
					+ getColumnCount() + "].");
		columnSpecs.add(columnIndex - 1, columnSpec);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-columns", parseColumns());
		// Components starting at or after the new column move right, and components spanning
		// across it widen by one.
		shiftComponentsHorizontally(columnIndex, false);
	}

	/**
	 * Removes the column from the form.
	 * Shifts all subsequent columns to the left
	 * (subtracts one from their indices).
	 * Columns can be removed only if they do not contain any component.
	 * 
	 * @param columnIndex the index of the corresponding column
	 * @throws IndexOutOfBoundsException if the index is out of range
	 * @throws IllegalStateException if the removed column contains any component
	 */
	public void removeColumn(final int columnIndex) {
		if (columnIndex < 1 || columnIndex > getColumnCount())
			throw new IndexOutOfBoundsException(
					"The column index " + columnIndex + " must be in the range [1, " + getColumnCount() + "].");
		// A component that starts in the column refuses the removal before anything changes.
		// Components that only span it shrink by one.
		if (constraintMap.values().stream().anyMatch(constraints -> constraints.gridX == columnIndex))
			throw new IllegalStateException("The removed column " + columnIndex + " must not contain components.");
		columnSpecs.remove(columnIndex - 1);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-columns", parseColumns());
		shiftComponentsHorizontally(columnIndex, true);
	}
	
	/**
	 * @return the number of the defined rows in this form
	 */
	public int getRowCount() {
		return rowSpecs.size();
	}

	/**
	 * Returns the row at {@code rowIndex}.
	 * 
	 * @param rowIndex the row index
	 * @return the specified row
	 */
	public RowSpec getRowSpec(int rowIndex) {
		return rowSpecs.get(rowIndex - 1);
	}

	/**
	 * Appends the specified row to the end if this form layout.
	 * 
	 * @param rowSpec the row description
	 * @throws NullPointerException if <tt>rowSpec</tt> is null
	 */
	public void appendRow(RowSpec rowSpec) {
		Objects.requireNonNull(rowSpec, "Row spec must not be null");
		rowSpecs.add(rowSpec);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-rows", parseRows());
	}

	/**
	 * Inserts the specified row at the specified position in this form layout.
	 * Shifts the row currently at that position (if any) and
	 * all subsequent rows down (adds one to their indices).
	 * 
	 * @param rowIndex the row index
	 * @param rowSpec the row description
	 * @throws NullPointerException if <tt>rowSpec</tt> is null
	 * @throws IndexOutOfBoundsException if the index is out of range
	 */
	public void insertRow(int rowIndex, RowSpec rowSpec) {
		// Same range rule as insertColumn: a new last row needs appendRow.
		if (rowIndex < 1 || rowIndex > getRowCount())
			throw new IndexOutOfBoundsException(
					"The row index " + rowIndex + " must be in the range [1, " + getRowCount() + "].");
		rowSpecs.add(rowIndex - 1, rowSpec);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-rows", parseRows());
		shiftComponentsVertically(rowIndex, false);
	}

	/**
	 * Removes the specified row from the form.
	 * Shifts all subsequent rows up
	 * (subtracts one from their indices).
	 * Rows can be removed only if they do not contain any component.
	 * 
	 * @param rowIndex the index of the corresponding row
	 * @throws IndexOutOfBoundsException if the index is out of range
	 * @throws IllegalStateException if the removed row contains any component
	 */
	public void removeRow(final int rowIndex) {
		if (rowIndex < 1 || rowIndex > getRowCount())
			throw new IndexOutOfBoundsException(
					"The row index " + rowIndex + " must be in the range [1, " + getRowCount() + "].");
		if (constraintMap.values().stream().anyMatch(constraints -> constraints.gridY == rowIndex))
			throw new IllegalStateException("The removed row " + rowIndex + " must not contain components.");
		rowSpecs.remove(rowIndex - 1);
		if (getContainer() != null)
			getContainer().getStyle().set("--vfp-grid-rows", parseRows());
		shiftComponentsVertically(rowIndex, true);
	}

	/**
	 * Inserting at column 3 moves a component at gridX 3 to gridX 4. A component at gridX 2 with
	 * gridWidth 2 (columns 2 and 3) keeps gridX 2 and gets gridWidth 3. Removing column 3 instead
	 * narrows that component to gridWidth 1. Components wholly left of the index are untouched.
	 */
	private void shiftComponentsHorizontally(final int columnIndex, final boolean remove) {
		final int offset = remove ? -1 : 1;
		constraintMap.forEach((component, constraints) -> {
			final int x1 = constraints.gridX;
			final int x2 = x1 + constraints.gridWidth - 1;
			// Only a component that starts in the removed column blocks removal; one that merely
			// spans it is narrowed.
			if (x1 == columnIndex && remove) {
				throw new IllegalStateException("The removed column " + columnIndex + " must not contain components.");
			} else if (x1 >= columnIndex) {
				constraints.gridX += offset;
				setCellCoordinates(component, constraints);
			} else if (x2 >= columnIndex) {
				constraints.gridWidth += offset;
				setCellCoordinates(component, constraints);
			}
		});
	}
	
	private void shiftComponentsVertically(final int rowIndex, final boolean remove) {
		final int offset = remove ? -1 : 1;
		constraintMap.forEach((component, constraints) -> {
			final int y1 = constraints.gridY;
			final int y2 = y1 + constraints.gridHeight - 1;
			if (y1 == rowIndex && remove) {
				throw new IllegalStateException("The removed row " + rowIndex + " must not contain components.");
			} else if (y1 >= rowIndex) {
				constraints.gridY += offset;
				setCellCoordinates(component, constraints);
			} else if (y2 >= rowIndex) {
				constraints.gridHeight += offset;
				setCellCoordinates(component, constraints);
			}
		});
	}
	
	/**
	 * CSS grid lines are 1-based like gridX and gridY, and the end line is exclusive. For example,
	 * gridX 2 with gridWidth 3 gives column-start 2 and column-end 5.
	 */
	private void setCellCoordinates(Component component, CellConstraints cell) {
		component.getStyle().set("--vfp-grid-row-start", Integer.toString(cell.gridY));
		component.getStyle().set("--vfp-grid-row-end", Integer.toString(cell.gridY + cell.gridHeight));
		component.getStyle().set("--vfp-grid-column-start", Integer.toString(cell.gridX));
		component.getStyle().set("--vfp-grid-column-end", Integer.toString(cell.gridX + cell.gridWidth));
	}
	
	private void setCellAlignment(Component component, CellConstraints cell) {
		// A spec's default alignment is used only for a cell covering a single column or row.
		// Spanning cells fall back to FILL horizontally and CENTER vertically.
		final ColumnSpec colSpec = cell.gridWidth == 1 ? getColumnSpec(cell.gridX) : null;
		final Alignment hAlign = getEffectiveAlignment(cell.hAlign, colSpec, CellConstraints.FILL);
		component.getStyle().set("--vfp-justify-self", parseAlignX(hAlign.toString()));
		final RowSpec rowSpec = cell.gridHeight == 1 ? getRowSpec(cell.gridY) : null;
		final Alignment vAlign = getEffectiveAlignment(cell.vAlign, rowSpec, CellConstraints.CENTER);
		component.getStyle().set("--vfp-align-self", parseAlignY(vAlign.toString()));
	}
	
	/**
	 * An explicit cell alignment always wins over the spec's default. Default names not listed
	 * below resolve to FILL.
	 */
	private Alignment getEffectiveAlignment(Alignment cellAlignment, FormSpec formSpec, 
			Alignment fallbackAlignment) {
		if (formSpec == null) {
			return cellAlignment == CellConstraints.DEFAULT ? fallbackAlignment : cellAlignment;
		}
		if (cellAlignment != CellConstraints.DEFAULT) {
			return cellAlignment;
		}
		switch (formSpec.getDefaultAlignment().toString()) {
		case "left":
			return CellConstraints.LEFT;
		case "right":
			return CellConstraints.RIGHT;
		case "center":
			return CellConstraints.CENTER;
		case "top":
			return CellConstraints.TOP;
		case "bottom":
			return CellConstraints.BOTTOM;
		default:
			return CellConstraints.FILL;
		}
	}
	
	/**
	 * A null result removes the custom property, so the value from the stylesheet applies. That
	 * happens for "fill" here and for "center" in parseAlignY.
	 */
	private String parseAlignX(final String align) {
		switch (align) {
		case "left":
			return "start";
		case "right":
			return "end";
		case "fill":
			return null;
		default:
			return align;
		}
	}
	
	private String parseAlignY(final String align) {
		switch (align) {
		case "top":
			return "start";
		case "bottom":
			return "end";
		case "fill":
			return "stretch";
		case "center":
			return null;
		default:
			return align;
		}
	}
	
	/**
	 * A positive resize weight takes precedence over the size. PREFERRED and any other Size type
	 * become "auto". All tracks are joined with spaces into one grid template value.
	 */
	private String parseColumns() {
		return columnSpecs.stream().map(spec -> {
			if (spec.getResizeWeight() > 0) {
				return parseResizeWeight(spec.getResizeWeight());
			} else {
				final Size size = spec.getSize();
				if (size instanceof ConstantSize) {
					final ConstantSize s = (ConstantSize) size;
					if (s.getUnit() == Unit.DIALOG_UNITS) {
						return parseHorizontalDlu(s.getValue());
					} else {
						// Sizes in other units pass their encoded form through unchanged as the
						// track size.
						return s.encode();
					}
				} else if (size instanceof ComponentSize) {
					final ComponentSize s = (ComponentSize) size;
					if (s == ComponentSize.MINIMUM) {
						return "min-content";
					} else if (s == ComponentSize.DEFAULT) {
						return "minmax(min-content, auto)";
					}
				}
				return "auto";
			}
		}).collect(Collectors.joining(" "));
	}
	
	private String parseRows() {
		return rowSpecs.stream().map(spec -> {
			if (spec.getResizeWeight() > 0) {
				return parseResizeWeight(spec.getResizeWeight());
			} else {
				final Size size = spec.getSize();
				if (size instanceof ConstantSize) {
					final ConstantSize s = (ConstantSize) size;
					if (s.getUnit() == Unit.DIALOG_UNITS) {
						return parseVerticalDlu(s.getValue());
					} else {
						return s.encode();
					}
				} else if (size instanceof ComponentSize) {
					final ComponentSize s = (ComponentSize) size;
					if (s == ComponentSize.MINIMUM) {
						return "min-content";
					} else if (s == ComponentSize.DEFAULT) {
						return "minmax(min-content, auto)";
					}
				}
				return "auto";
			}
		}).collect(Collectors.joining(" "));
	}
	
	private String parseResizeWeight(double weight) {
		// Weights are scaled by 100 and rounded, so 0.5 gives "50fr" and 1.0 gives "100fr". A
		// positive weight below 0.005 still rounds to "0fr".
		return String.format("%dfr", (int) Math.round(weight * 100));
	}
	
	private String parseHorizontalDlu(double size) {
		// A horizontal dialog unit is a quarter of a character width. For example, 8 gives "calc(8
		// / 4 * 1ch)", i.e. 2ch. The value is rounded first, so 3.6 counts as 4.
		return String.format("calc(%d / 4 * 1ch)", (int) Math.round(size));
	}
	
	private String parseVerticalDlu(double size) {
		// A vertical dialog unit is an eighth of the font height. For example, 4 gives "calc(4 / 8
		// * 1em)", i.e. 0.5em.
		return String.format("calc(%d / 8 * 1em)", (int) Math.round(size));
	}
}
