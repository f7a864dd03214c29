/*
 * Styles for the fields of a form layout (theme "in-form-layout"). The caption cell of the row shows
 * the caption and the required marker, so the field shows neither itself. Check boxes keep their
 * own caption.
 */
(function () {
	if (document.getElementById('v-form-layout-styles')) {
		return;
	}
	const style = document.createElement('style');
	style.id = 'v-form-layout-styles';
	style.textContent = `
		[theme~="in-form-layout"]:not(vaadin-checkbox)::part(label),
		[theme~="in-form-layout"]:not(vaadin-checkbox)::part(required-indicator) {
			display: none;
		}
		[theme~="in-form-layout"]:not(vaadin-checkbox)[has-label] {
			padding-top: 0;
		}
	`;
	document.head.appendChild(style);
})();
