package com.vaadin.featurepack.desktop.layouts.form;

import java.io.Serializable;

/**
 * Commonly used {@link ColumnSpec}s and {@link RowSpec}s.
 * 
 * @see ColumnSpec
 * @see RowSpec
 */
public final class FormSpecs implements Serializable {

	/**
	 * Holds shared spec constants only and is never instantiated. FormLayout keeps spec references
	 * rather than copies, so one constant can sit in many layouts at once.
	 */
	private FormSpecs() { }
	
	/* Column Specifications ************************************************* */

	/**
	 * A column specification for minimum-sized components.
	 */
	public static final ColumnSpec MIN_COLSPEC = 
			new ColumnSpec(ComponentSize.MINIMUM);

	/**
	 * A column specification for preferred-sized components.
	 */
	public static final ColumnSpec PREF_COLSPEC = 
			new ColumnSpec(ComponentSize.PREFERRED);

	/**
	 * A column specification for default-sized components.
	 */
	public static final ColumnSpec DEFAULT_COLSPEC = 
			new ColumnSpec(ComponentSize.DEFAULT);

	/**
	 * A column specification for horizontally growing elastic glue columns.
	 */
	public static final ColumnSpec GLUE_COLSPEC = 
			new ColumnSpec(ColumnSpec.DEFAULT, Sizes.pixel(0), 1.0);

	/**
	 * A horizontal logical gap between a label and a component.
	 */
	public static final ColumnSpec LABEL_COMPONENT_GAP_COLSPEC = 
			ColumnSpec.createGap(Sizes.dluX(3));

	/**
	 * A horizontal gap between components that are related to each other.
	 */
	public static final ColumnSpec RELATED_GAP_COLSPEC = 
			ColumnSpec.createGap(Sizes.dluX(4));

	/**
	 * A horizontal gap between bigger logical units - 
	 * all components between these gaps are related.
	 */
	public static final ColumnSpec UNRELATED_GAP_COLSPEC = 
			ColumnSpec.createGap(Sizes.dluX(7));

	/* Row Specifications  *************************************************** */

	/**
	 * A row specification for minimum-sized components.
	 */
	public static final RowSpec MIN_ROWSPEC = 
			new RowSpec(ComponentSize.MINIMUM);

	/**
	 * A row specification for preferred-sized components.
	 */
	public static final RowSpec PREF_ROWSPEC = 
			new RowSpec(ComponentSize.PREFERRED);

	/**
	 * A row specification for default-sized components.
	 */
	public static final RowSpec DEFAULT_ROWSPEC = 
			new RowSpec(ComponentSize.DEFAULT);

	/**
	 * A row specification for vertically growing elastic glue rows.
	 */
	public static final RowSpec GLUE_ROWSPEC = 
			new RowSpec(RowSpec.DEFAULT, Sizes.pixel(0), 1.0);

	/**
	 * A vertical logical gap between a label and a component.
	 */
	public static final RowSpec LABEL_COMPONENT_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(3));

	/**
	 * A vertical gap between components that are related to each other.
	 */
	public static final RowSpec RELATED_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(4));

	/**
	 * A vertical gap between bigger logical units - 
	 * all components between these gaps are related.
	 */
	public static final RowSpec UNRELATED_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(7));
			
	/**
	 * A vertical small gap used between lines of text of the same paragraph.
	 */
	public static final RowSpec NARROW_LINE_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(2));
			
	/**
	 * A vertical gap used between lines of text of the same paragraph.
	 */
	public static final RowSpec LINE_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(3));

	/**
	 * A vertical gap used between paragraphs of text in a text area.
	 */
	public static final RowSpec PARAGRAPH_GAP_ROWSPEC = 
			RowSpec.createGap(Sizes.dluY(9));

}
