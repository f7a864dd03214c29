/*
 * Grid-bag layout support. The stylesheet places the children; init and destroy keep track of the
 * containers laid out as grid bags. init runs on every attach, so it does nothing for a container
 * it already knows.
 */
(function () {
	window.Vaadin = window.Vaadin || {};
	window.Vaadin.Flow = window.Vaadin.Flow || {};
	if (window.Vaadin.Flow.gridBagLayout) {
		return;
	}
	const containers = new WeakSet();
	window.Vaadin.Flow.gridBagLayout = {
		init(container) {
			if (!container || containers.has(container)) {
				return;
			}
			containers.add(container);
		},
		destroy(container) {
			if (container) {
				containers.delete(container);
			}
		}
	};
})();
