/*
 * Shows a 0 to 100 progress bar next to a label, and run writes one percentage to both. For
 * example, run(40) shows "Percent : 40 %" and fills the bar to 40. main opens a small window
 * holding one panel.
 */
package th.co.solvero.security.utils;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class KenListener extends JPanel
{

    private static final long serialVersionUID = 1L;
    JProgressBar jp;
    JLabel show;
    int pr;
    int st;

    public KenListener()
    {
        setLayout(new FlowLayout());
        jp = new JProgressBar(0, 100);
        jp.setStringPainted(true);
        add(jp);
        show = new JLabel("Show");
        add(show);
    }

    /**
     * The bar's model keeps values inside 0 to 100, while the label shows pr exactly as passed, so
     * run(120) gives a full bar and "120 %".
     */
    public void run(int pr)
    {
        show.setText(new StringBuilder("Percent : ").append(pr).append(" %").toString());
        jp.setValue(pr);
    }

    public static void main(String[] args)
    {
        JFrame f = new JFrame("Use Progess bar.");
        Container c = f.getContentPane();
        c.setLayout(new BorderLayout());
        c.add(new KenListener(), BorderLayout.CENTER);
        f.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        f.setSize(180, 100);
        f.show();
    }

}
