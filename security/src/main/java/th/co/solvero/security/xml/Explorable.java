package th.co.solvero.security.xml;

/**
 * Types that can describe themselves as text for display.
 */
public interface Explorable {

	/**
	 *  
	 * @return	information for present
	 */
	public String explore();

}
