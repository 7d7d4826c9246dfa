package transformer

/**
 * Marks that a PagerRecyclerView transforms its pages while scrolling: the page being left fades
 * and shrinks to 0.75 (the transform itself is applied in PagerRecyclerView.onScrolled).
 */
class PageTransformer
