/*
 * Builds a code-editing panel: a styled JTextPane inside a scroll pane, a LineNumberView as row
 * header that also holds the breakpoint map, and a Header as column header. The constructor must
 * call setDefaultTextPane first, because it creates editScroll, which the row header,
 * setDefaultHeadPane and setTabs rely on. Ctrl+Z and Ctrl+Y drive an UndoManager attached to the
 * shown document. stateChanged keeps the header as wide as the scrolled content, and setText and
 * setLineColor defer their changes to the event thread.
 */
package pico.orange.ide.editor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.StyledEditorKit;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;
import javax.swing.text.ViewFactory;
import javax.swing.undo.UndoManager;

import pico.orange.ide.Config;

public class Editor extends JPanel implements ChangeListener {

	private JTextPane textPane;

	private Header headPane;

	private JViewport editView;

	private JScrollPane editScroll;

	private StyledDocument styledDocument;
	/**
	 * Receives every undoable edit of the pane's document from the moment it is registered in the
	 * constructor.
	 */
	private UndoManager undoManager = new UndoManager();

	private LineNumberView lineNumberView;

	/**
	 * styledDocument may be null, in which case setDefaultTextPane creates a
	 * DefaultStyledDocument.
	 */
	public Editor(StyledDocument styledDocument) {
		super(new BorderLayout());
		this.styledDocument = styledDocument;

		this.textPane = new JTextPane();

		// Sets the font and creates editScroll, both of which the calls below depend on.
		this.add(this.setDefaultTextPane(), BorderLayout.CENTER);

		// Tab stops four characters apart.
		setTabs(textPane, 4);
		
		lineNumberView = new LineNumberView(textPane);
		editScroll.setRowHeaderView(lineNumberView);
		
		// init header
		this.headPane = new Header();
		this.setDefaultHeadPane();
		this.setHeadPane();

		// Read after setStyledDocument, so the undo listener attaches to the document actually
		// displayed.
		Document doc = textPane.getDocument();
		doc.addUndoableEditListener(undoManager);
		
		textPane.addKeyListener(new KeyListener() {
			@Override
			public void keyTyped(KeyEvent e) {
			}

			@Override
			public void keyPressed(KeyEvent e) {
				if (e.isControlDown()) {
					switch (e.getKeyCode()) {
					case KeyEvent.VK_Z:
						undo();
						// Consuming the event keeps the pane's own key handling from also acting
						// on the shortcut.
						e.consume();
						break;
					case KeyEvent.VK_Y:
						redo();
						e.consume();
						break;
					default:
						break;
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
			}
		});
	}

	public void setLineHighlighter(){
		textPane.setUI(new LineHighlighter(textPane));
	}
	
	/**
	 * The same map is handed to the Executor in RunWorker, so breakpoints marked in the line
	 * numbers reach execution.
	 */
	public Map<Integer, Object> getBreakPointMap(){
		return lineNumberView.getBreakPointMap();
	}
	
	public void setMarkable(boolean isMarkable){
		lineNumberView.setMarkable(isMarkable);
	}

	private JComponent setDefaultTextPane() {
		// Every view of the pane is produced by CustomViewFactory.
		StyledEditorKit orgKit = new StyledEditorKit() {
			public ViewFactory getViewFactory() {
				return new CustomViewFactory();
			}
		};
		textPane.setEditorKit(orgKit);

		textPane.setFont(Config.EDITOR_FONT);
		textPane.setBackground(Config.EDITOR_BG_COLOR);
		textPane.setCaretColor(Color.BLACK);

		if(styledDocument == null) {
			styledDocument = new DefaultStyledDocument();
		}
		textPane.setStyledDocument(styledDocument);

		editScroll = new JScrollPane(textPane, ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS,
				ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);
		editScroll.setBackground(new Color(0xF0, 0xF0, 0xF0));
		editScroll.setBorder(new LineBorder(Color.LIGHT_GRAY));

		editView = editScroll.getViewport();
		editView.addChangeListener(this);
		return editScroll;
	}

	public void setEditable(boolean isEditable){
		textPane.setEditable(isEditable);
	}
	
	private void setDefaultHeadPane() {
		Border border = BorderFactory.createMatteBorder(0, 0, 1, 0,
				Color.LIGHT_GRAY);

		headPane.setBorder(border);

		editScroll.setColumnHeaderView(headPane);
	}

	public String getText() {
		return textPane.getText();
	}

	/**
	 * Applied later on the event thread, so getText called right after may still return the old
	 * text.
	 */
	public void setText(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				textPane.setText(text);
			}
		});
	}

	public JTextPane getTextPane(){
		return this.textPane;
	}

	/**
	 * The line is 1-based. The range runs to the element's end offset, which includes its newline.
	 * Passing true replaces, rather than merges, the line's other character attributes.
	 */
	public void setLineColor(final int line, final Color color){
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MutableAttributeSet attr = new SimpleAttributeSet();
				StyleConstants.setBackground(attr, color);
				
				Element root = styledDocument.getDefaultRootElement();
                int start = root.getElement( line - 1).getStartOffset();
                int end   = root.getElement( line - 1).getEndOffset();
		        styledDocument.setCharacterAttributes(start, end - start, attr, true);
			}
		});
	}
	
	/** 行を表示位置までスクロール */
	public void locate(int line) {
		Element root = styledDocument.getDefaultRootElement();
        
        // Clamps to the existing lines: with 3 lines, 7 becomes 3 and 0 becomes 1.
        line = Math.max(1, Math.min(root.getElementCount(), line));

        try {
            Element elem = root.getElement(line - 1);
	        Rectangle rect = 
	            textPane.modelToView(elem.getStartOffset());
	        Rectangle vr = editScroll.getViewport().getViewRect();
    		    
	        // The target is as tall as the visible area, so scrolling shows it whole and the line
	        // lands at the top of the view where the document allows.
	        rect.setSize(10, vr.height);
	        textPane.scrollRectToVisible(rect);
	        textPane.setCaretPosition(elem.getStartOffset());
        } catch (BadLocationException e) {
	    	e.printStackTrace();
        }

	}

    /********************* set Tab width of JTextPane **************************/
    public void setTabs(JTextPane textpane, int tabSize) {
        FontMetrics fm = textpane.getFontMetrics(textpane.getFont());
       
        // Tab width comes from the width of 'm': at 8 px and size 4, stops fall at 32, 64, … up to
        // 3200 px for the 100 stops.
        int charWidth = fm.charWidth('m');
        int tabLength  = charWidth * tabSize;
        TabStop[] tabs = new TabStop[100];     

        for (int j = 0; j < tabs.length; j++) {
            tabs[j] = new TabStop( (j + 1) * tabLength );
        }
        TabSet tabSet = new TabSet(tabs);
        SimpleAttributeSet attrs = new SimpleAttributeSet();
        StyleConstants.setTabSet(attrs, tabSet);
        StyleConstants.setForeground(attrs, Color.BLACK);
        
        // Covers the text present now; on an empty document the length is 0 and only the first
        // paragraph is affected. Passing false merges with existing attributes.
        int l = textpane.getDocument().getLength();
        textpane.getStyledDocument().setParagraphAttributes(0, l, attrs, false);
    }

	public void setHeadPane() {
		headPane.setEditorFontInfo(
				textPane.getFont().getSize() / 2,
				textPane.getMargin());
		// The width is the pane's current width, which is 0 before layout. The header height is
		// fixed at 12.
		headPane.setPreferredSize(new Dimension(textPane.getWidth(), 12));
		headPane.repaint();
	}

	public void stateChanged(ChangeEvent event) {
		// Header width equals scroll pane width plus horizontal offset, for example 500 + 120 =
		// 620, so the ruler keeps reaching the right edge as the view scrolls.
		int viewX = editView.getViewPosition().x;
		headPane.setPreferredSize(new Dimension(editScroll.getWidth() + viewX,
				headPane.getPreferredSize().height));
	}
	
	public void undo() {
        // The canUndo/canRedo checks keep the manager from throwing when there is nothing to undo
        // or redo.
        if (undoManager.canUndo()) {
        	undoManager.undo();
        }
	}
	
	public void redo() {
        if (undoManager.canRedo()) {
        	undoManager.redo();
        }
	}
}
