/*
 * Holds one process-wide facade; callers rebuild it from files whenever it is null.
 */
package ru.xe.kon;

import ru.xe.kon.core.KonFacade;

public class Beans {

	public static KonFacade facade;

}
