package commond;

import th.co.solvero.security.utils.SpringUtils;

/**
 * The grid helper of the samples: the same as SpringUtils.
 */
public class SpringUtilities extends SpringUtils {
}
