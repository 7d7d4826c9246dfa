package app.lists

/**
 * Marks a list fragment whose list never shows the empty view (see AdListFragment.shouldShowEmptyView).
 */
interface HiddenEmptyViewFragment
