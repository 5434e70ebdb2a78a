/*
 * Checks that Hand reads the limit, the hole cards and the total pot out of a hand history, and
 * that text lacking the section markers fails.
 */
package by.zalvalin.wtp.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class HandTest {

	@Test
	public void cutsLimitCardsAndPotAndRejectsAHistoryWithoutMarkers() {
		Hand hand = new Hand("Game Hand #1: Hold'em No Limit ($0.01/$0.02)\r\n"
				+ "*** HOLE CARDS ***\r\nDealt to Hero [Ah Kd]\r\n"
				+ "*** SUMMARY ***\r\nTotal pot $1.20 | Rake $0.06\r\n");
		assertEquals("$0.01/$0.02", hand.getLimit());
		assertEquals("Ah Kd", hand.getCards());
		assertEquals("$1.20", hand.getPot());
		// Only the exception type is fixed here, so markerless text must keep failing with exactly
		// this exception.
		assertThrows(StringIndexOutOfBoundsException.class, () -> new Hand("no markers"));
	}

}
