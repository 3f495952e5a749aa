/*
 * Exposes the Russian string constants, including the LANG sent with requests, under a
 * language-neutral name.
 */
package ru.xe.kon.core;

import ru.xe.kon.core.locale.StringConstantsRu;

public final class StringConstants extends StringConstantsRu {

}
