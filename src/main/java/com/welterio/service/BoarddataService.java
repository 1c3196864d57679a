/*
 * Serves boarddata records under /boarddata. Each endpoint creates its own BoarddataDao from the
 * request's UriInfo and HttpHeaders, invokes one method and returns the resulting Rows or Items as
 * XML. Path and query values are not method parameters and travel to the DAO only inside the
 * UriInfo. GET endpoints map every exception to a failure message from TemplateUtility. The POST
 * endpoints map only authentication and DAO exceptions, and they call the DAO in sequence: set the
 * XML, post the container, read the modified row.
 */
package com.welterio.service;

import cms.service.dhtmlx.Rows;
import cms.service.dhtmlx.forms.Items;
import cms.service.exceptions.AuthenticationException;
import cms.service.exceptions.DaoException;
import cms.service.template.TemplateUtility;

import com.sun.jersey.multipart.FormDataParam;
import com.welterio.dao.BoarddataDao;

import javax.ws.rs.Consumes;
import javax.ws.rs.FormParam;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.HttpHeaders;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.UriInfo;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Every endpoint builds a new BoarddataDao from the current request's URI and headers and answers
 * in XML.
 */
@Path("/boarddata")
public class BoarddataService {

	/**
	 * Static, one logger for all instances, used only in the general exception branches.
	 */
	static Log logger = LogFactory.getLog(BoarddataService.class);
	/**
	 * JAX-RS supplies these for the current request; every GET endpoint passes both to a new DAO.
	 */
	@Context	UriInfo uriInfo;
	@Context	HttpHeaders header; 
	
	@GET
	@Path("/rows")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoarddataRows() {
    	// Null at first, but the try or one of the two catches always assigns it before the
    	// return.
    	Rows rows = null;
        try {
			rows = new BoarddataDao(uriInfo,header).getBoarddataRows();
		} catch (AuthenticationException ae) {
			// Authentication errors are not logged at info; they still become a normal XML answer
			// built from the exception message.
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			// Message text follows the method name directly: "lookup failed" logs "Error calling
			// getBoarddataRows()lookup failed", and a null message logs null.
			logger.info("Error calling getBoarddataRows()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/form")
    @Produces(MediaType.APPLICATION_XML)
	public Items getBoarddataForm(){
		Items items = null;
		try {
			items = new BoarddataDao(uriInfo,header).getBoarddataForm();
		} catch (AuthenticationException ae) {
			// Because this endpoint returns Items, errors use the item failure message so the type
			// matches.
			items = new TemplateUtility().getFailedItemMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoarddataRecord()"+e.getMessage());
			items = new TemplateUtility().getFailedItemMessage(e.getMessage());
			e.printStackTrace();
		}
        return items;
		
	}
	
	@GET
	@Path("/{id}/record")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoarddataRecord() {
    	Rows rows = null;
        try {
			// Same DAO call as /rows; {id} is not a parameter and reaches the DAO only as part of
			// uriInfo.
			rows = new BoarddataDao(uriInfo,header).getBoarddataRows();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoarddataRecord()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/{id}/update")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoarddataUpdate() {
    	Rows rows = null;
        try {
			// An update reached over GET; the DAO is given only the URI and headers.
			rows = new BoarddataDao(uriInfo,header).getBoarddataRowUpdated();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoarddataUpdate()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@GET
	@Path("/filter")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBoarddataRowsByFilter(    
		) {
	      Rows rows = null;
		  try {
			  // Any filter criteria must come from the URI or headers, the only inputs the DAO
			  // receives here.
			  rows = new BoarddataDao(uriInfo,header).getBoarddataByFilter();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBoarddataRowsByFilter()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/summary")
	 @Produces(MediaType.APPLICATION_XML)
	  public Rows getBoarddataSummaryRows(    
		) {
	      Rows rows = null;
		  try {
			  rows = new BoarddataDao(uriInfo,header).getBoarddataSummaryRows();
			} catch (AuthenticationException ae) {
				rows = new TemplateUtility().getFailedMessage(ae.getMessage());
				ae.printStackTrace();
			} catch(Exception e){
				logger.info("Error calling getBoarddataRows()"+e.getMessage());
				rows = new TemplateUtility().getFailedMessage(e.getMessage());
				e.printStackTrace();
			}
		   return rows;
	  }
	
	@GET
	@Path("/{id}/delete")
    @Produces(MediaType.APPLICATION_XML)
    public Rows getBoarddataRowDeleted() {
    	Rows rows = null;
        try {
			// Deleting also uses GET, and the DAO again sees only uriInfo and header.
			rows = new BoarddataDao(uriInfo,header).getBoarddataRowDeleted();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch(Exception e){
			logger.info("Error calling getBoarddataRowDeleted()"+e.getMessage());
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
    }
	
	@POST
    @Path("/post")
    @Consumes(MediaType.APPLICATION_FORM_URLENCODED)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postBoarddata(@Context UriInfo info,@Context HttpHeaders headers, @FormParam("body") String body) {
		Rows rows = null;
    	try {
    		BoarddataDao dao = new BoarddataDao(info, headers);
			// Trimmed XML is set on the DAO, then the container is posted, then the modified row
			// is read. If the body field is absent, body is null and trim throws
			// NullPointerException.
			dao.setPostXml(body.trim());
			dao.postBoarddataContainer();
			rows = dao.getBoarddataRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	
	@POST
    @Path("/formdata")
    @Consumes(MediaType.MULTIPART_FORM_DATA)
    @Produces(MediaType.APPLICATION_XML)
    public Rows postFormDataBoarddata(@Context UriInfo info,@Context HttpHeaders headers, @FormDataParam("body") String body) {
		Rows rows = null;
    	try {
    		BoarddataDao dao = new BoarddataDao(info, headers);
			// Identical steps to /post, except the body is the multipart part named body, read
			// through Jersey's FormDataParam.
			dao.setPostXml(body.trim());
			dao.postBoarddataContainer();
			rows = dao.getBoarddataRowModified();
		} catch (AuthenticationException ae) {
			rows = new TemplateUtility().getFailedMessage(ae.getMessage());
			ae.printStackTrace();
		} catch (DaoException e) {
			rows = new TemplateUtility().getFailedMessage(e.getMessage());
			e.printStackTrace();
		}
        return rows;
        
    }  
	 
}
