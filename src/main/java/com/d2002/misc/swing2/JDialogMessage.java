/*
 * Builds a modal warning dialog with no owner around a JOptionPane. Pressing the pane's button or
 * closing the window disposes the dialog, and disposing is what lets a blocking setVisible(true)
 * call return.
 */
package com.d2002.misc.swing2;

import java.awt.Frame;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Modal message dialog: setVisible(true) returns once the user has closed it.
 */
public class JDialogMessage extends JDialog
{
    private static final long serialVersionUID = 1L;

    public JDialogMessage(String title, String message)
    {
        super((Frame) null, title, true);
        JOptionPane pane = new JOptionPane(message, JOptionPane.WARNING_MESSAGE);
        // A bare JOptionPane does not close its container, so any change of its value, which
        // pressing OK makes, disposes the dialog here.
        pane.addPropertyChangeListener(JOptionPane.VALUE_PROPERTY, new PropertyChangeListener()
        {
            public void propertyChange(PropertyChangeEvent evt)
            {
                dispose();
            }
        });
        setContentPane(pane);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        // Sizes the dialog to the pane before centring it, because centring uses the current size.
        pack();
        // A null argument centres the dialog on the screen.
        setLocationRelativeTo(null);
    }
}
