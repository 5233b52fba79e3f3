// Run by the old main screen on the image-search page: on the search page it opens the file chooser
// (WebChromeClient.onShowFileChooser); on the page of an uploaded image it hands the image's tags
// to JSI.startSearch.
(function () {
    var tags = [];
    document.querySelectorAll('.Tags a, .CbirTags a, [data-tag]').forEach(function (node) {
        var text = (node.getAttribute('data-tag') || node.textContent || '').trim();
        if (text && tags.indexOf(text) === -1) tags.push(text);
    });
    if (tags.length > 0 || location.href.indexOf('cbir_id') !== -1) {
        JSI.startSearch(JSON.stringify(tags));
        return;
    }
    var input = document.querySelector('input[type=file]');
    if (input) input.click();
    else JSI.showErrorMessage('2');
})();
