// The upload's state: "done" once the page shows the image's results, "error" when the page
// reports a failed upload, else "uploading".
(function () {
    if (document.querySelector('.CbirSites, .CbirTags, .Tags, [data-cbir-results]')) return 'done';
    if (document.querySelector('.CbirError, [data-cbir-error]')) return 'error';
    return 'uploading';
})();
