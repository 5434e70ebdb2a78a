/*
 * Keeps one hand-history text and, while being constructed, pulls three display fields out of it:
 * the limit, the hole cards and the total pot. The link starts empty and is filled in later by
 * WeaktightPoster after a post.
 */
package by.zalvalin.wtp.domain;

public class Hand {

	final String history;

	String cards;
	String pot;
	String limit;
	String link;

	public Hand(String history) {
		this.history = history;

		parseData();
	}

	private void parseData() {
		int openParenIndex = history.indexOf("(");
		int closeParenIndex = history.indexOf(")", openParenIndex);
		// The limit is the trimmed text inside the first pair of parentheses, so a header
		// containing "($0.05/$0.10)" gives "$0.05/$0.10".
		limit = history.substring(openParenIndex + 1, closeParenIndex).trim();

		int holeIndex = history.indexOf("*** HOLE CARDS ***");
		int openBracketIndex = history.indexOf("[", holeIndex);
		int closeBracketIndex = history.indexOf("]", openBracketIndex);
		// The cards are the first bracketed text after the hole-cards marker, for example "Ah Kd".
		cards = history.substring(openBracketIndex + 1, closeBracketIndex).trim();

		int summaryIndex = history.indexOf("*** SUMMARY ***");
		int totalIndex = history.indexOf("Total pot", summaryIndex);
		int rakeIndex = history.indexOf("|", totalIndex);
		// The pot is whatever lies between "Total pot" and the next "|" after the summary marker,
		// so "Total pot $1.20 | Rake $0.05" gives "$1.20".
		pot = history.substring(totalIndex + "Total pot".length(), rakeIndex).trim();
	}

	public String getCards() {
		return cards;
	}

	public void setCards(String cards) {
		this.cards = cards;
	}

	public String getPot() {
		return pot;
	}

	public void setPot(String pot) {
		this.pot = pot;
	}

	public String getLimit() {
		return limit;
	}

	public void setLimit(String limit) {
		this.limit = limit;
	}

	public String getHistory() {
		return history;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

}
