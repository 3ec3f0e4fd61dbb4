/*
 * Supplies the views for a styled document, with each paragraph kept on one row instead of
 * wrapping.
 */
package pico.orange.ide.editor;

import javax.swing.text.AbstractDocument;
import javax.swing.text.BoxView;
import javax.swing.text.ComponentView;
import javax.swing.text.Element;
import javax.swing.text.IconView;
import javax.swing.text.LabelView;
import javax.swing.text.ParagraphView;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.ViewFactory;

/** The usual views, with paragraphs that do not wrap. */
public class CustomViewFactory implements ViewFactory {

	@Override
	public View create(Element elem) {
		switch (elem.getName()) {
		case AbstractDocument.ParagraphElementName:
			return new ParagraphView(elem) {
				@Override
				public void layout(int width, int height) {
					// Laying out at Short.MAX_VALUE width keeps each paragraph on one row whatever
					// the real width is.
					super.layout(Short.MAX_VALUE, height);
				}

				@Override
				public float getMinimumSpan(int axis) {
					// Reporting the preferred span as the minimum keeps the pane from shrinking
					// below its longest line.
					return super.getPreferredSpan(axis);
				}
			};
		case AbstractDocument.SectionElementName:
			return new BoxView(elem, View.Y_AXIS);
		case StyleConstants.ComponentElementName:
			return new ComponentView(elem);
		case StyleConstants.IconElementName:
			return new IconView(elem);
		// Any other element, such as content, gets a LabelView.
		default:
			return new LabelView(elem);
		}
	}
}
