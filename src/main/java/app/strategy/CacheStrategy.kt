package app.strategy

/**
 * Стратегии кеширования.
 */
@Suppress("unused")
enum class CacheStrategy {

	/**
	 * Разреженный массив.
	 */
	SPARSE_ARRAY,

	/**
	 * HashMap.
	 */
	HASH_MAP,

	/**
	 * Без кеша.
	 */
	NO_CACHE;

	companion object {

		/**
		 * Возвращает стратегию по умолчанию.
		 *
		 * @return Стратегия кеширования по умолчанию.
		 */
		@JvmStatic
		val default = HASH_MAP
	}
}
