// Stand-in for the application under test: serves the sample pages of stubs/webapp/ on 127.0.0.1.
// Port: first argument or PORT, default 8088.
const http = require('http');
const fs = require('fs');
const path = require('path');

const root = path.join(__dirname, 'webapp');
const types = { '.html': 'text/html', '.js': 'text/javascript', '.css': 'text/css', '.json': 'application/json', '.xml': 'text/xml' };
const port = Number(process.argv[2] || process.env.PORT || 8088);

const server = http.createServer((req, res) => {
  const file = path.join(root, path.normalize(decodeURIComponent(req.url.split('?')[0])).replace(/^(\.\.[\/\\])+/, ''));
  fs.readFile(file.endsWith(path.sep) ? file + 'index.html' : file, (err, data) => {
    if (err) { res.writeHead(404, { 'Content-Type': 'text/plain' }); res.end('Not found'); return; }
    res.writeHead(200, { 'Content-Type': types[path.extname(file)] || 'application/octet-stream' });
    res.end(data);
  });
});
server.listen(port, '127.0.0.1', () => console.log(`sample application on http://127.0.0.1:${port}/`));
