/*
 * Drives a ProgressDialog from the event thread. The first test checks that a dialog whose
 * progress already reached its maximum does not stay shown once setVisible(true) is called. The
 * second checks that the percentage label shows 100% for a task of zero steps, and 75% for a task
 * with very large step counts.
 */
package bralazo.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import bralazo.Traces;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class ProgressDialogTest {
	@Test
	public void progressAtTheMaximumClosesADialogShownAfterIt() throws Exception {
		ProgressDialog dialog = new ProgressDialog(new JFrame());
		CountDownLatch closed = new CountDownLatch(1);
		// the work ends before the menu's setVisible(true) is reached
		SwingUtilities.invokeLater(() -> {
			dialog.progress(3, 3);
			// The latch counts down only after this call returns, so a dialog that stays open and
			// blocks here makes the five-second await fail.
			dialog.setVisible(true);
			closed.countDown();
		});
		try {
			assertTrue("the dialog stayed up", closed.await(5, TimeUnit.SECONDS));
			assertFalse(dialog.isVisible());
		} finally {
			dialog.setVisible(false);
		}
	}

	@Test
	public void percentageOfAnEmptyOrAVeryLargeTask() throws Exception {
		ProgressDialog dialog = new ProgressDialog(new JFrame());
		JLabel percentage = (JLabel) Traces.find(dialog.getContentPane(), JLabel.class, null);
		SwingUtilities.invokeAndWait(() -> dialog.progress(0, 0));
		assertEquals("100%", percentage.getText());
		// 30000000 times 100 is 3000000000, above the int maximum of 2147483647. The expected 75%
		// therefore also covers counts too large to multiply by 100 in int.
		SwingUtilities.invokeAndWait(() -> dialog.progress(30000000, 40000000));
		assertEquals("75%", percentage.getText());
	}
}
